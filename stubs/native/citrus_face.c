/*
 * Plain stand-in for the face engine's native library libCitrusFaceLib.so: the natives of
 * CitrusFaceEngine, Face, Faces and CMat. Everything is computed from the input: a face is a run
 * of columns whose pixels stand out from the image's top-left (background) pixel, tracking looks
 * for the face again near its last box, and a feature is the mean brightness of a grid over the
 * face, centred and scaled to length 1. The feature length comes from BlackCat/cfg.yml (feat_len).
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "citrus.h"

#define FN(cls, name) JNICALL Java_com_qualerix_citrus_citrusfacesdk_##cls##_##name
#define MAX_FACES 20
#define MIN_FACE 8      /* smallest face side in pixels */
#define FG_DIFF 32      /* brightness step from the background that counts as face */
#define GRID_W 16       /* feature grid columns; rows follow from feat_len */
#define GOOD_SHARPNESS 0.01f
#define GOOD_POSE 30    /* largest yaw or pitch of a good face, degrees */
#define GOOD_IQA 0.2f

typedef struct { int w, h; int *px; } CMatS;
typedef struct { int cap, n; CFace **f; } CFaces;
typedef struct { int next_id; int frame; } CEngine;

static int g_feat_len;

static int lum(int argb)
{
    return (((argb >> 16) & 255) * 299 + ((argb >> 8) & 255) * 587 + (argb & 255) * 114) / 1000;
}

/* ---- model ---- */

JNIEXPORT jbyte FN(CitrusFaceEngine, IInit)(JNIEnv *env, jclass c, jstring cfgpath, jstring modelpath)
{
    const char *path = (*env)->GetStringUTFChars(env, cfgpath, NULL);
    FILE *f = fopen(path, "r");
    char line[256];
    int len = 0;
    (*env)->ReleaseStringUTFChars(env, cfgpath, path);
    if (!f)
        return 1;
    while (fgets(line, sizeof line, f))
        if (sscanf(line, " feat_len: %d", &len) == 1)
            break;
    fclose(f);
    if (len <= 0)
        return 2;
    g_feat_len = len;
    return 0;
}

JNIEXPORT jbyte FN(CitrusFaceEngine, IDestroy)(JNIEnv *env, jclass c)
{
    g_feat_len = 0;
    return 0;
}

JNIEXPORT jint FN(CitrusFaceEngine, IGetFeatLen)(JNIEnv *env, jclass c)
{
    return g_feat_len;
}

/* ---- CMat ---- */

JNIEXPORT jlong JNICALL Java_com_qualerix_citrus_utils_CMat_ICreate(JNIEnv *env, jclass c,
        jintArray argb, jint w, jint h)
{
    CMatS *m = malloc(sizeof *m);
    m->w = w;
    m->h = h;
    m->px = malloc(sizeof(int) * (size_t)w * h);
    (*env)->GetIntArrayRegion(env, argb, 0, w * h, m->px);
    return (jlong)(intptr_t)m;
}

JNIEXPORT void JNICALL Java_com_qualerix_citrus_utils_CMat_IRelease(JNIEnv *env, jclass c, jlong p)
{
    CMatS *m = (CMatS *)(intptr_t)p;
    if (m) {
        free(m->px);
        free(m);
    }
}

/* ---- face records ---- */

static void face_free(CFace *f)
{
    free(f->crop);
    free(f->feat);
    free(f);
}

static void face_copy(CFace *dst, const CFace *src)
{
    free(dst->crop);
    free(dst->feat);
    *dst = *src;
    if (src->crop) {
        dst->crop = malloc(sizeof(int) * src->crop_w * src->crop_h);
        memcpy(dst->crop, src->crop, sizeof(int) * src->crop_w * src->crop_h);
    }
    if (src->feat) {
        dst->feat = malloc(sizeof(float) * src->feat_len);
        memcpy(dst->feat, src->feat, sizeof(float) * src->feat_len);
    }
}

/* Sets the box, its landmarks, score and pixels from the image. */
static void face_place(CFace *f, const CMatS *m, const float *box)
{
    static const float rel[10] = {.3f, .4f, .7f, .4f, .5f, .6f, .35f, .8f, .65f, .8f};
    int x0 = (int)box[0], y0 = (int)box[1], w = (int)box[2] - x0, h = (int)box[3] - y0;
    int bg = lum(m->px[0]), fg = 0, x, y, i;
    memcpy(f->box, box, sizeof f->box);
    for (i = 0; i < 10; i++)
        f->pts[i] = box[i % 2] + rel[i] * (i % 2 ? h : w);
    free(f->crop);
    f->crop = malloc(sizeof(int) * w * h);
    f->crop_w = w;
    f->crop_h = h;
    for (y = 0; y < h; y++)
        for (x = 0; x < w; x++) {
            int p = m->px[(y0 + y) * m->w + x0 + x];
            f->crop[y * w + x] = p;
            fg += abs(lum(p) - bg) > FG_DIFF;
        }
    f->score = (float)fg / (w * h);
    f->can_extract = 1;
}

/*
 * Finds faces in the region [x0, x1) x [y0, y1): runs of columns holding pixels that stand out from
 * the background, each boxed to the rows those pixels span.
 */
static int find_boxes(const CMatS *m, int x0, int y0, int x1, int y1, float boxes[][4])
{
    int bg = lum(m->px[0]), n = 0, run = -1, top = 0, bottom = 0, x, y;
    for (x = x0; x <= x1; x++) {
        int t = -1, b = -1;
        for (y = y0; x < x1 && y < y1; y++)
            if (abs(lum(m->px[y * m->w + x]) - bg) > FG_DIFF) {
                if (t < 0)
                    t = y;
                b = y;
            }
        if (t >= 0) {
            if (run < 0) {
                run = x;
                top = t;
                bottom = b;
            }
            top = t < top ? t : top;
            bottom = b > bottom ? b : bottom;
        } else if (run >= 0) {
            if (x - run >= MIN_FACE && bottom + 1 - top >= MIN_FACE && n < MAX_FACES) {
                boxes[n][0] = run;
                boxes[n][1] = top;
                boxes[n][2] = x;
                boxes[n][3] = bottom + 1;
                n++;
            }
            run = -1;
        }
    }
    return n;
}

static float iou(const float *a, const float *b)
{
    float w = fminf(a[2], b[2]) - fmaxf(a[0], b[0]), h = fminf(a[3], b[3]) - fmaxf(a[1], b[1]);
    float inter = w > 0 && h > 0 ? w * h : 0;
    return inter / ((a[2] - a[0]) * (a[3] - a[1]) + (b[2] - b[0]) * (b[3] - b[1]) - inter);
}

static jobject face_list(JNIEnv *env, CFace **faces, int n)
{
    jclass lc = (*env)->FindClass(env, "java/util/ArrayList");
    jclass fc = (*env)->FindClass(env, "com/qualerix/citrus/citrusfacesdk/Face");
    jmethodID add = (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z");
    jmethodID wrap = (*env)->GetMethodID(env, fc, "<init>", "(J)V");
    jobject list = (*env)->NewObject(env, lc, (*env)->GetMethodID(env, lc, "<init>", "()V"));
    int i;
    for (i = 0; i < n; i++) {
        jobject face = (*env)->NewObject(env, fc, wrap, (jlong)(intptr_t)faces[i]);
        (*env)->CallBooleanMethod(env, list, add, face);
        (*env)->DeleteLocalRef(env, face);
    }
    return list;
}

/* ---- engine ---- */

JNIEXPORT jlong FN(CitrusFaceEngine, ICreate)(JNIEnv *env, jclass c, jobject pe)
{
    return (jlong)(intptr_t)calloc(1, sizeof(CEngine));
}

JNIEXPORT jbyte FN(CitrusFaceEngine, IDelete)(JNIEnv *env, jclass c, jlong inst)
{
    free((CEngine *)(intptr_t)inst);
    return 0;
}

JNIEXPORT jbyte FN(CitrusFaceEngine, IReset)(JNIEnv *env, jclass c, jlong inst, jobject pe)
{
    CEngine *e = (CEngine *)(intptr_t)inst;
    e->next_id = 0;
    e->frame = 0;
    return 0;
}

/*
 * Makes a record for each face found in the whole image, at most max. A face overlapping one of
 * known (may be NULL) by more than 30 % takes its track id; any other gets a new one.
 */
static int detect(CEngine *e, const CMatS *m, const CFaces *known, CFace **found, int max)
{
    float boxes[MAX_FACES][4];
    int n = find_boxes(m, 0, 0, m->w, m->h, boxes), i, j;
    n = n < max ? n : max;
    for (i = 0; i < n; i++) {
        float best = 0.3f;
        found[i] = calloc(1, sizeof(CFace));
        face_place(found[i], m, boxes[i]);
        found[i]->frameid = e->frame;
        for (j = 0; known && j < known->n; j++)
            if (iou(known->f[j]->box, boxes[i]) > best) {
                best = iou(known->f[j]->box, boxes[i]);
                found[i]->trackid = known->f[j]->trackid;
            }
        if (!found[i]->trackid)
            found[i]->trackid = ++e->next_id;
    }
    return n;
}

/* Image mode: each face found is a new record that the caller frees with Face.clear(). */
JNIEXPORT jobject FN(CitrusFaceEngine, IDetect)(JNIEnv *env, jclass c, jlong inst, jlong image)
{
    CFace *found[MAX_FACES];
    int n = detect((CEngine *)(intptr_t)inst, (CMatS *)(intptr_t)image, NULL, found, MAX_FACES);
    return face_list(env, found, n);
}

/* Video mode: faces holds a snapshot of the tracked faces; afterwards it holds the faces found. */
JNIEXPORT jobject FN(CitrusFaceEngine, IDetectVideo)(JNIEnv *env, jclass c, jlong inst, jlong image,
        jlong facesp)
{
    CFaces *fs = (CFaces *)(intptr_t)facesp;
    CFace *found[MAX_FACES];
    int n = detect((CEngine *)(intptr_t)inst, (CMatS *)(intptr_t)image, fs, found, fs->cap), j;
    for (j = 0; j < fs->n; j++)
        face_free(fs->f[j]);
    memcpy(fs->f, found, sizeof(CFace *) * n);
    fs->n = n;
    return face_list(env, fs->f, n);
}

/*
 * Looks for each tracked face within half its size around its last box and moves it to the face
 * found nearest its old centre. A face not found there is dropped.
 */
JNIEXPORT jobject FN(CitrusFaceEngine, ITrack)(JNIEnv *env, jclass c, jlong inst, jlong image,
        jlong facesp)
{
    CEngine *e = (CEngine *)(intptr_t)inst;
    CMatS *m = (CMatS *)(intptr_t)image;
    CFaces *fs = (CFaces *)(intptr_t)facesp;
    float boxes[MAX_FACES][4];
    int i, j, kept = 0;
    e->frame++;
    for (i = 0; i < fs->n; i++) {
        CFace *f = fs->f[i];
        float w = f->box[2] - f->box[0], h = f->box[3] - f->box[1];
        float cx = f->box[0] + w / 2, cy = f->box[1] + h / 2, bestd = -1;
        int x0 = (int)fmaxf(0, f->box[0] - w / 2), y0 = (int)fmaxf(0, f->box[1] - h / 2);
        int x1 = (int)fminf(m->w, f->box[2] + w / 2), y1 = (int)fminf(m->h, f->box[3] + h / 2);
        int n = x0 < x1 && y0 < y1 ? find_boxes(m, x0, y0, x1, y1, boxes) : 0, best = -1;
        for (j = 0; j < n; j++) {
            float dx = (boxes[j][0] + boxes[j][2]) / 2 - cx, dy = (boxes[j][1] + boxes[j][3]) / 2 - cy;
            if (best < 0 || dx * dx + dy * dy < bestd) {
                best = j;
                bestd = dx * dx + dy * dy;
            }
        }
        if (best < 0) {
            face_free(f);
            continue;
        }
        face_place(f, m, boxes[best]);
        f->frameid = e->frame;
        fs->f[kept++] = f;
    }
    fs->n = kept;
    return face_list(env, fs->f, kept);
}

/* Measures the face's crop: sharpness, spread (IQA) and a pose from the brightness balance of its halves. */
static void measure(CFace *f)
{
    float sum = 0, sq = 0, step = 0, half[4] = {0};
    int w = f->crop_w, h = f->crop_h, x, y;
    for (y = 0; y < h; y++)
        for (x = 0; x < w; x++) {
            float l = lum(f->crop[y * w + x]);
            sum += l;
            sq += l * l;
            half[x * 2 / w] += l;       /* left, right */
            half[2 + y * 2 / h] += l;   /* top, bottom */
            if (x + 1 < w)
                step += abs(lum(f->crop[y * w + x + 1]) - (int)l);
            if (y + 1 < h)
                step += abs(lum(f->crop[(y + 1) * w + x]) - (int)l);
        }
    sum /= w * h;
    f->sharpness = step / (2.0f * w * h * 255);
    f->iqa = fminf(1, sqrtf(fmaxf(0, sq / (w * h) - sum * sum)) / 128);
    f->pose[0] = 90 * (half[1] - half[0]) / (255.0f * w * h / 2);
    f->pose[1] = 90 * (half[3] - half[2]) / (255.0f * w * h / 2);
    f->pose[2] = 0;
}

/* Cuts the face's box from image again and measures it. engType is not used by the stand-in. */
JNIEXPORT jbyte FN(CitrusFaceEngine, IProcess)(JNIEnv *env, jclass c, jlong inst, jlong image,
        jlong face, jbyte engType)
{
    CMatS *m = (CMatS *)(intptr_t)image;
    CFace *f = (CFace *)(intptr_t)face;
    float box[4];
    memcpy(box, f->box, sizeof box);
    if (box[0] < 0 || box[1] < 0 || box[2] > m->w || box[3] > m->h
            || box[2] - box[0] < 2 || box[3] - box[1] < 2)
        return 1;
    face_place(f, m, box);
    measure(f);
    return 0;
}

/* The Param classes hold no fields, so there is nothing to keep. */
JNIEXPORT void FN(CitrusFaceEngine, ISetParam)(JNIEnv *env, jclass c, jlong inst, jobject pd,
        jobject pi, jobject pf, jobject pt)
{
}

/* The mean brightness of GRID_W columns by feat_len / GRID_W rows over the face's pixels. */
JNIEXPORT jbyte FN(CitrusFaceEngine, IExtractFeature)(JNIEnv *env, jclass c, jlong inst, jlong face)
{
    CFace *f = (CFace *)(intptr_t)face;
    int len = g_feat_len, rows = (len + GRID_W - 1) / GRID_W, i, x, y;
    float mean = 0, norm = 0;
    if (!f->crop)
        return 1;
    if (len <= 0)
        return 2;
    free(f->feat);
    f->feat = malloc(sizeof(float) * len);
    f->feat_len = len;
    for (i = 0; i < len; i++) {
        int cx = i % GRID_W, cy = i / GRID_W, n = 0;
        int xa = cx * f->crop_w / GRID_W, xb = (cx + 1) * f->crop_w / GRID_W;
        int ya = cy * f->crop_h / rows, yb = (cy + 1) * f->crop_h / rows;
        float s = 0;
        for (y = ya; y < (yb > ya ? yb : ya + 1); y++)
            for (x = xa; x < (xb > xa ? xb : xa + 1); x++, n++)
                s += lum(f->crop[y * f->crop_w + x]);
        f->feat[i] = s / n;
        mean += f->feat[i] / len;
    }
    for (i = 0; i < len; i++) {
        f->feat[i] -= mean;
        norm += f->feat[i] * f->feat[i];
    }
    norm = norm > 0 ? sqrtf(norm) : 1;
    for (i = 0; i < len; i++)
        f->feat[i] /= norm;
    f->can_extract = 0;
    return 0;
}

/* ---- Face ---- */

#define FACE(p) ((CFace *)(intptr_t)(p))

static jfloatArray floats(JNIEnv *env, const float *v, int n)
{
    jfloatArray a = (*env)->NewFloatArray(env, n);
    (*env)->SetFloatArrayRegion(env, a, 0, n, v);
    return a;
}

JNIEXPORT jlong FN(Face, ICreate)(JNIEnv *env, jclass c)
{
    return (jlong)(intptr_t)calloc(1, sizeof(CFace));
}

JNIEXPORT jchar FN(Face, IDestroy)(JNIEnv *env, jclass c, jlong p)
{
    face_free(FACE(p));
    return 0;
}

JNIEXPORT jfloatArray FN(Face, IBox)(JNIEnv *env, jclass c, jlong p) { return floats(env, FACE(p)->box, 4); }
JNIEXPORT jfloatArray FN(Face, IPose)(JNIEnv *env, jclass c, jlong p) { return floats(env, FACE(p)->pose, 3); }
JNIEXPORT jfloatArray FN(Face, I5PTS)(JNIEnv *env, jclass c, jlong p) { return floats(env, FACE(p)->pts, 10); }
JNIEXPORT jint FN(Face, IGetTrackid)(JNIEnv *env, jclass c, jlong p) { return FACE(p)->trackid; }
JNIEXPORT jint FN(Face, IGetFrameId)(JNIEnv *env, jclass c, jlong p) { return FACE(p)->frameid; }
JNIEXPORT jbyte FN(Face, ICANEXTRACTFEAT)(JNIEnv *env, jclass c, jlong p) { return FACE(p)->can_extract; }
JNIEXPORT jfloat FN(Face, IGetIQA)(JNIEnv *env, jclass c, jlong p) { return FACE(p)->iqa; }
JNIEXPORT jfloat FN(Face, ISharpness)(JNIEnv *env, jclass c, jlong p) { return FACE(p)->sharpness; }
JNIEXPORT jfloat FN(Face, IFACESCORE)(JNIEnv *env, jclass c, jlong p) { return FACE(p)->score; }

static int good_pose(const CFace *f)
{
    return fabsf(f->pose[0]) <= GOOD_POSE && fabsf(f->pose[1]) <= GOOD_POSE;
}

JNIEXPORT jbyte FN(Face, IIsGoodSharpness)(JNIEnv *env, jclass c, jlong p)
{
    return FACE(p)->sharpness >= GOOD_SHARPNESS;
}

JNIEXPORT jbyte FN(Face, IIsGoodHeadPose)(JNIEnv *env, jclass c, jlong p)
{
    return good_pose(FACE(p));
}

static int good_quality(const CFace *f)
{
    return f->sharpness >= GOOD_SHARPNESS && good_pose(f) && f->iqa >= GOOD_IQA;
}

JNIEXPORT jbyte FN(Face, IIsGoodQuality)(JNIEnv *env, jclass c, jlong p)
{
    return good_quality(FACE(p));
}

/* Measures the face's crop as Process does, without cutting it again; 1 when it has none. */
JNIEXPORT jbyte FN(CitrusFaceEngine, IFaceQuality)(JNIEnv *env, jclass c, jlong inst, jlong face)
{
    if (!FACE(face)->crop)
        return 1;
    measure(FACE(face));
    return 0;
}

/*
 * Measures the face again. A face of good quality gives 0 and stays marked for a new feature while
 * its crop is newer than its feature; any other gives 1 and keeps the feature it has.
 */
JNIEXPORT jbyte FN(CitrusFaceEngine, IUpdateFace)(JNIEnv *env, jclass c, jlong inst, jlong face)
{
    CFace *f = FACE(face);
    int good = f->crop && (measure(f), good_quality(f));
    f->can_extract &= good;
    return !good;
}

JNIEXPORT jobject FN(Face, IFeat)(JNIEnv *env, jclass c, jlong p)
{
    jclass fc = (*env)->FindClass(env, "com/qualerix/citrus/citrusfacesdk/Feat");
    if (!FACE(p)->feat)
        return NULL;
    return (*env)->NewObject(env, fc, (*env)->GetMethodID(env, fc, "<init>", "([F)V"),
            floats(env, FACE(p)->feat, FACE(p)->feat_len));
}

JNIEXPORT jobject FN(Face, IGetImage)(JNIEnv *env, jclass c, jlong p)
{
    CFace *f = FACE(p);
    jclass ic = (*env)->FindClass(env, "com/qualerix/citrus/citrusfacesdk/Image");
    jintArray px;
    if (!f->crop)
        return NULL;
    px = (*env)->NewIntArray(env, f->crop_w * f->crop_h);
    (*env)->SetIntArrayRegion(env, px, 0, f->crop_w * f->crop_h, f->crop);
    return (*env)->NewObject(env, ic, (*env)->GetMethodID(env, ic, "<init>", "(II[I)V"),
            f->crop_w, f->crop_h, px);
}

/* ---- Faces: a list of up to cap face records that it owns ---- */

#define FACES(p) ((CFaces *)(intptr_t)(p))

static void faces_clear(CFaces *fs)
{
    int i;
    for (i = 0; i < fs->n; i++)
        face_free(fs->f[i]);
    fs->n = 0;
}

static int faces_add(CFaces *fs, const CFace *f)
{
    if (fs->n >= fs->cap)
        return -1;
    fs->f[fs->n] = calloc(1, sizeof(CFace));
    face_copy(fs->f[fs->n], f);
    return ++fs->n;
}

JNIEXPORT jlong FN(Faces, ICreate)(JNIEnv *env, jclass c, jint n)
{
    CFaces *fs = calloc(1, sizeof *fs);
    fs->cap = n;
    fs->f = calloc(n, sizeof(CFace *));
    return (jlong)(intptr_t)fs;
}

JNIEXPORT jchar FN(Faces, IDestroy)(JNIEnv *env, jclass c, jlong p)
{
    faces_clear(FACES(p));
    free(FACES(p)->f);
    free(FACES(p));
    return 0;
}

JNIEXPORT jint FN(Faces, In)(JNIEnv *env, jclass c, jlong p) { return FACES(p)->n; }

JNIEXPORT jlong FN(Faces, Iface)(JNIEnv *env, jclass c, jlong p, jint i)
{
    return i >= 0 && i < FACES(p)->n ? (jlong)(intptr_t)FACES(p)->f[i] : 0;
}

/* Adds a copy; returns the new count, or -1 when the list is full. */
JNIEXPORT jint FN(Faces, IAdd)(JNIEnv *env, jclass c, jlong p, jlong face)
{
    return faces_add(FACES(p), FACE(face));
}

JNIEXPORT void FN(Faces, ICopyTo)(JNIEnv *env, jclass c, jlong from, jlong to)
{
    int i;
    faces_clear(FACES(to));
    for (i = 0; i < FACES(from)->n; i++)
        faces_add(FACES(to), FACES(from)->f[i]);
}

/* A face whose track id is already in to replaces that record; any other is added. */
JNIEXPORT void FN(Faces, IMergeTo)(JNIEnv *env, jclass c, jlong from, jlong to)
{
    CFaces *src = FACES(from), *dst = FACES(to);
    int i, j;
    for (i = 0; i < src->n; i++) {
        for (j = 0; j < dst->n && dst->f[j]->trackid != src->f[i]->trackid; j++)
            ;
        if (j < dst->n)
            face_copy(dst->f[j], src->f[i]);
        else
            faces_add(dst, src->f[i]);
    }
}
