/*
 * Replacement for the native library rumbleapi, which the repository lacks: the JNI side of
 * se.galvolin.rumble.util.Random, built by the pom with gcc into librumbleapi.so.
 *   srandom/random  libc's srandom() and random(): the same seed gives the same sequence
 *   sign            HMAC-SHA256 keyed with clientsecret over uri + timestamp + params
 *                   (concatenated), as lowercase hex, by OpenSSL's libcrypto
 *   encode          RFC 3986 percent-encoding of the value's UTF-8 bytes
 *   getDeviceID     libc's gethostid() as hex
 */
/* HMAC_CTX is deprecated, not removed, in OpenSSL 3 */
#define OPENSSL_API_COMPAT 0x10100000L
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>

JNIEXPORT void JNICALL Java_se_galvolin_rumble_util_Random_srandom(JNIEnv *env, jobject self, jlong seed)
{
    srandom((unsigned int) seed);
}

JNIEXPORT jlong JNICALL Java_se_galvolin_rumble_util_Random_random(JNIEnv *env, jobject self)
{
    return (jlong) random();
}

/* The string's UTF-8 bytes, from String.getBytes("UTF-8"); JNI's own UTF is modified UTF-8. */
static jbyteArray utf8(JNIEnv *env, jstring s)
{
    jclass cls = (*env)->GetObjectClass(env, s);
    jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jstring JNICALL Java_se_galvolin_rumble_util_Random_sign(JNIEnv *env, jobject self,
        jstring uri, jstring timestamp, jstring clientsecret, jstring params)
{
    jstring parts[3] = { uri, timestamp, params };
    jbyteArray key = utf8(env, clientsecret);
    jsize keyLength = (*env)->GetArrayLength(env, key);
    jbyte *keyBytes = (*env)->GetByteArrayElements(env, key, NULL);
    HMAC_CTX *ctx = HMAC_CTX_new();
    HMAC_Init_ex(ctx, keyBytes, keyLength, EVP_sha256(), NULL);
    (*env)->ReleaseByteArrayElements(env, key, keyBytes, JNI_ABORT);
    for (int i = 0; i < 3; i++) {
        jbyteArray part = utf8(env, parts[i]);
        jsize length = (*env)->GetArrayLength(env, part);
        jbyte *bytes = (*env)->GetByteArrayElements(env, part, NULL);
        HMAC_Update(ctx, (const unsigned char *) bytes, length);
        (*env)->ReleaseByteArrayElements(env, part, bytes, JNI_ABORT);
    }
    unsigned char digest[EVP_MAX_MD_SIZE];
    unsigned int digestLength = 0;
    HMAC_Final(ctx, digest, &digestLength);
    HMAC_CTX_free(ctx);

    char hex[2 * EVP_MAX_MD_SIZE + 1];
    for (unsigned int i = 0; i < digestLength; i++) {
        sprintf(hex + 2 * i, "%02x", digest[i]);
    }
    hex[2 * digestLength] = '\0';
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL Java_se_galvolin_rumble_util_Random_encode(JNIEnv *env, jobject self, jstring val)
{
    jbyteArray value = utf8(env, val);
    jsize length = (*env)->GetArrayLength(env, value);
    jbyte *bytes = (*env)->GetByteArrayElements(env, value, NULL);
    char *out = malloc(3 * (size_t) length + 1);
    char *p = out;
    for (jsize i = 0; i < length; i++) {
        unsigned char c = (unsigned char) bytes[i];
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                || c == '-' || c == '.' || c == '_' || c == '~') {
            *p++ = (char) c;
        } else {
            p += sprintf(p, "%%%02X", c);
        }
    }
    *p = '\0';
    (*env)->ReleaseByteArrayElements(env, value, bytes, JNI_ABORT);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL Java_se_galvolin_rumble_util_Random_getDeviceID(JNIEnv *env, jobject self)
{
    char id[17];
    snprintf(id, sizeof id, "%08lx", (unsigned long) (unsigned int) gethostid());
    return (*env)->NewStringUTF(env, id);
}
