package com.qualerix.glass.mobileapp.faceid.bean;

/**
 * One face stored on the glasses, as the face list gives it; selected is the screen's own.
 */
public class FaceItem {
    public String id;
    public String name;
    public boolean selected;
}
