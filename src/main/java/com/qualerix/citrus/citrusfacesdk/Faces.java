/*
 * Java handle to a native face list with a fixed capacity. CitrusFaceEngine hands its pointer to
 * native detection and tracking, and uses copyTo and mergeTo to move faces between lists. Faces
 * from getFace share native memory with the list.
 */
package com.qualerix.citrus.citrusfacesdk;

/**
 * Native face list created with capacity maxface (20 unless given).
 */
public class Faces{

    private long inst = 0;
    private int maxface = 20;
    public Faces() {
        inst = ICreate(maxface);
    }
    public Faces(int n) {
        maxface = n;
        inst = ICreate(maxface);
    }
    private static native long ICreate(int n);

    private static native char IDestroy(long inst);
    public void Destroy() {
        IDestroy(inst);
    }

    public long getPtr(){
        return inst;
    }

    private static native int In(long inst);
    public int getFaceNum() {
        return In(inst);
    }
    private static native long Iface(long inst, int index);
    public Face getFace(int i){
        // Wraps the pointer stored at index i; no native face is created.
        return new Face(Iface(inst,i));
    }

    private static native int IAdd(long inst, long face);
    public int addFace(Face f) {
        return IAdd(inst,f.getPtr());
    }

    private static native void ICopyTo(long from, long to);
    public void copyTo(Faces to) {
        ICopyTo(inst,to.getPtr());
    }

    private static native void IMergeTo(long from, long to);
    public void mergeTo(Faces to) {
        IMergeTo(inst,to.getPtr());
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
