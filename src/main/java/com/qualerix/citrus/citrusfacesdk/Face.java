/*
 * Java handle around one native face pointer, which is either allocated here or wrapped from a
 * pointer that Faces.getFace returns. Every getter passes that pointer to a native call and
 * returns the result or builds a Java object from it, so nothing is cached on the Java side. clear
 * frees the native face, and equals compares faces by native track id.
 */
package com.qualerix.citrus.citrusfacesdk;

import com.qualerix.citrus.utils.BBox;

public class Face {
    private long inst = 0;
    private static native long ICreate();
    public Face() {
        inst = ICreate();
    }

    private static native char IDestroy(long inst);
    /**
     * Wraps an existing native face without allocating a new one.
     */
    public Face(long ptr) {
        this.inst = ptr;
    }
    public long getPtr(){
        return inst;
    }

    private static native float[]  IBox(long inst);
    public BBox getBox(){
        // The native side returns the box as a float array, and BBox is built from that array.
        float[] pbox = IBox(inst);
        return new BBox(pbox);
    }
    public void clear() {
        IDestroy(inst);
    }

    private static native int IGetTrackid(long inst);
    public int getTrackid(){return IGetTrackid(inst);}

    private static native int IGetFrameId(long inst);
    public int getFrameId(){return IGetFrameId(inst);}

    private static native byte ICANEXTRACTFEAT(long inst);
    public byte canReExtract(){
        return ICANEXTRACTFEAT(inst);
    }

    private static native byte IIsGoodQuality(long inst);
    public byte isGoodQuality() {return IIsGoodQuality(inst);}

    private static native byte IIsGoodSharpness(long inst);
    public byte isGoodSharpness() {return IIsGoodSharpness(inst);}

    private static native float IGetIQA(long inst);
    public float getIQA() {return IGetIQA(inst);}

    private static native byte IIsGoodHeadPose(long inst);
    public byte isGoodHeadPose() {return IIsGoodHeadPose(inst);}

    private static native float ISharpness(long inst);
    public float getSharpness(){return ISharpness(inst);}

    private static native float[] IPose(long inst);
    public float[] getPose(){return IPose(inst);}

    private static native float[] I5PTS(long inst);
    public float[] getPTS(){return I5PTS(inst);}



    private static native float IFACESCORE(long inst);
    public float getFaceSocre(){return IFACESCORE(inst);}

    private static native Feat IFeat(long inst);
    public Feat getFeature(){return IFeat(inst);}

    private static native Image IGetImage(long inst);
    public Image getImage(){return  IGetImage(inst);}

    private static native char IUpdateGoodFace(long inst);

    private static native void INEEDREEXTRACT(long inst);

    @Override
    public boolean equals(Object o) {
        if (o instanceof Face) {
            Face to = (Face)o;
            // Two faces count as equal when their native track ids match, even if their pointers
            // differ.
            return to.getTrackid() == this.getTrackid();
        }

        // Anything that is not a Face falls back to identity comparison.
        return super.equals(o);
    }
}
