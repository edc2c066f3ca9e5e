/*
 * Plain stand-in for the face engine's native library libCitrusBlackcat.so: the natives of
 * SearchEngineFace. It keeps named features of one length, searches them all by cosine similarity
 * (use_lsh and ef are not used; there is no index to build) and saves them to a file of its own
 * format: "CBDB", dim, count, then per entry the name's length, the name and dim floats.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "citrus.h"

#define FN(name) JNICALL Java_com_qualerix_citrus_citrusfacesdk_SearchEngineFace_##name

typedef struct { int dim, n, cap; char **names; float *feats; } CDb;

#define DB(p) ((CDb *)(intptr_t)(p))

static void db_clear(CDb *db)
{
    int i;
    for (i = 0; i < db->n; i++)
        free(db->names[i]);
    free(db->names);
    free(db->feats);
    db->names = NULL;
    db->feats = NULL;
    db->n = db->cap = 0;
}

/* Returns 1 when the database has no length yet or the feature has another length. */
static int db_add(CDb *db, const float *feat, int len, const char *name)
{
    if (db->dim <= 0 || len != db->dim)
        return 1;
    if (db->n == db->cap) {
        db->cap = db->cap ? db->cap * 2 : 16;
        db->names = realloc(db->names, sizeof(char *) * db->cap);
        db->feats = realloc(db->feats, sizeof(float) * db->cap * db->dim);
    }
    db->names[db->n] = strdup(name);
    memcpy(db->feats + (size_t)db->n * db->dim, feat, sizeof(float) * db->dim);
    db->n++;
    return 0;
}

JNIEXPORT jlong FN(ICreate)(JNIEnv *env, jclass c)
{
    return (jlong)(intptr_t)calloc(1, sizeof(CDb));
}

JNIEXPORT jbyte FN(IDestroy)(JNIEnv *env, jclass c, jlong p)
{
    db_clear(DB(p));
    free(DB(p));
    return 0;
}

/* Empties the database for features of db_dim values; queries must have the same length. */
JNIEXPORT jbyte FN(IReset)(JNIEnv *env, jclass c, jlong p, jint q_dim, jint db_dim, jint use_lsh)
{
    if (q_dim != db_dim || db_dim <= 0)
        return 1;
    db_clear(DB(p));
    DB(p)->dim = db_dim;
    return 0;
}

static jbyte add_named(JNIEnv *env, CDb *db, const float *feat, int len, jstring name)
{
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    jbyte rtn = db_add(db, feat, len, s);
    (*env)->ReleaseStringUTFChars(env, name, s);
    return rtn;
}

/* Returns 2 when the face has no feature extracted. */
JNIEXPORT jbyte FN(IAdd)(JNIEnv *env, jclass c, jlong p, jlong face, jstring name)
{
    CFace *f = (CFace *)(intptr_t)face;
    if (!f->feat)
        return 2;
    return add_named(env, DB(p), f->feat, f->feat_len, name);
}

JNIEXPORT jbyte FN(IAddWithFeat)(JNIEnv *env, jclass c, jlong p, jfloatArray feature, jstring name)
{
    int len = (*env)->GetArrayLength(env, feature);
    float *feat = (*env)->GetFloatArrayElements(env, feature, NULL);
    jbyte rtn = add_named(env, DB(p), feat, len, name);
    (*env)->ReleaseFloatArrayElements(env, feature, feat, JNI_ABORT);
    return rtn;
}

static float cosine(const float *a, const float *b, int n)
{
    float ab = 0, aa = 0, bb = 0;
    int i;
    for (i = 0; i < n; i++) {
        ab += a[i] * b[i];
        aa += a[i] * a[i];
        bb += b[i] * b[i];
    }
    return aa > 0 && bb > 0 ? ab / sqrtf(aa * bb) : 0;
}

/*
 * Up to q_num (name, similarity) pairs, most similar first. Empty when the face has no feature of
 * the database's length.
 */
JNIEXPORT jobject FN(ISearch)(JNIEnv *env, jclass c, jlong p, jlong face, jint q_num, jint ef)
{
    CDb *db = DB(p);
    CFace *f = (CFace *)(intptr_t)face;
    jclass lc = (*env)->FindClass(env, "java/util/ArrayList");
    jclass pc = (*env)->FindClass(env, "android/util/Pair");
    jclass fc = (*env)->FindClass(env, "java/lang/Float");
    jmethodID add = (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z");
    jmethodID pair = (*env)->GetMethodID(env, pc, "<init>", "(Ljava/lang/Object;Ljava/lang/Object;)V");
    jmethodID box = (*env)->GetStaticMethodID(env, fc, "valueOf", "(F)Ljava/lang/Float;");
    jobject list = (*env)->NewObject(env, lc, (*env)->GetMethodID(env, lc, "<init>", "()V"));
    int *order, i, j, k = 0;
    float *sim;
    if (!f->feat || f->feat_len != db->dim || db->n == 0 || q_num <= 0)
        return list;
    order = malloc(sizeof(int) * db->n);
    sim = malloc(sizeof(float) * db->n);
    for (i = 0; i < db->n; i++) {
        sim[i] = cosine(f->feat, db->feats + (size_t)i * db->dim, db->dim);
        for (j = k++; j > 0 && sim[order[j - 1]] < sim[i]; j--)
            order[j] = order[j - 1];
        order[j] = i;
    }
    for (i = 0; i < db->n && i < q_num; i++) {
        jobject name = (*env)->NewStringUTF(env, db->names[order[i]]);
        jobject score = (*env)->CallStaticObjectMethod(env, fc, box, sim[order[i]]);
        jobject item = (*env)->NewObject(env, pc, pair, name, score);
        (*env)->CallBooleanMethod(env, list, add, item);
        (*env)->DeleteLocalRef(env, item);
        (*env)->DeleteLocalRef(env, score);
        (*env)->DeleteLocalRef(env, name);
    }
    free(order);
    free(sim);
    return list;
}

JNIEXPORT jbyte FN(IBuildIndex)(JNIEnv *env, jclass c, jlong p)
{
    return 0;
}

JNIEXPORT jbyte FN(ISave)(JNIEnv *env, jclass c, jlong p, jstring db_path)
{
    CDb *db = DB(p);
    const char *path = (*env)->GetStringUTFChars(env, db_path, NULL);
    FILE *f = fopen(path, "wb");
    int i, ok;
    (*env)->ReleaseStringUTFChars(env, db_path, path);
    if (!f)
        return 1;
    ok = fwrite("CBDB", 4, 1, f) && fwrite(&db->dim, sizeof(int), 1, f) && fwrite(&db->n, sizeof(int), 1, f);
    for (i = 0; ok && i < db->n; i++) {
        int len = strlen(db->names[i]);
        ok = fwrite(&len, sizeof(int), 1, f) && fwrite(db->names[i], 1, len, f) == (size_t)len
                && fwrite(db->feats + (size_t)i * db->dim, sizeof(float), db->dim, f) == (size_t)db->dim;
    }
    return fclose(f) == 0 && ok ? 0 : 1;
}

/* Replaces the database with the file's entries; returns 1 and keeps it when the file is unreadable. */
JNIEXPORT jbyte FN(ILoad)(JNIEnv *env, jclass c, jlong p, jstring db_path)
{
    const char *path = (*env)->GetStringUTFChars(env, db_path, NULL);
    FILE *f = fopen(path, "rb");
    CDb tmp = {0};
    char magic[4];
    int n = 0, i, ok;
    (*env)->ReleaseStringUTFChars(env, db_path, path);
    if (!f)
        return 1;
    ok = fread(magic, 4, 1, f) && memcmp(magic, "CBDB", 4) == 0 && fread(&tmp.dim, sizeof(int), 1, f)
            && fread(&n, sizeof(int), 1, f) && tmp.dim > 0 && n >= 0;
    for (i = 0; ok && i < n; i++) {
        int len = 0;
        char *name;
        float *feat = malloc(sizeof(float) * tmp.dim);
        ok = fread(&len, sizeof(int), 1, f) && len >= 0 && len < 4096;
        name = calloc(1, ok ? len + 1 : 1);
        ok = ok && fread(name, 1, len, f) == (size_t)len
                && fread(feat, sizeof(float), tmp.dim, f) == (size_t)tmp.dim
                && db_add(&tmp, feat, tmp.dim, name) == 0;
        free(name);
        free(feat);
    }
    fclose(f);
    if (!ok) {
        db_clear(&tmp);
        return 1;
    }
    db_clear(DB(p));
    *DB(p) = tmp;
    return 0;
}
