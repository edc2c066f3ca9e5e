/*
 * Plain stand-in for the face engine's native libraries (libCitrusFaceLib.so, libCitrusBlackcat.so):
 * the face record that both stand-in libraries read, since SearchEngineFace passes face pointers
 * made by CitrusFaceLib to CitrusBlackcat.
 */
#ifndef CITRUS_H
#define CITRUS_H

typedef struct {
    float box[4];       /* left, top, right, bottom in image pixels */
    float score;        /* share of the box's pixels that stand out from the background */
    int trackid;
    int frameid;
    float pts[10];      /* eyes, nose tip, mouth corners as x, y pairs, placed in the box */
    float pose[3];      /* yaw, pitch, roll in degrees; 0 until Process */
    float sharpness;    /* mean brightness step between neighbours, 0..1; 0 until Process */
    float iqa;          /* brightness spread, 0..1; 0 until Process */
    int crop_w, crop_h;
    int *crop;          /* ARGB pixels of the box, NULL until detected or processed */
    int feat_len;       /* 0 until a feature is extracted */
    float *feat;
    int can_extract;    /* 1 while the crop is newer than the feature and not rated poor by UpdateFace */
} CFace;

#endif
