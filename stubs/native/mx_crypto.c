/*
 * Stand-in for the app's absent native library libDrarezoCrypto.so: the file work behind the
 * `external fun`s of com.drarezo.security.MxFileManager (isEncrypted, encrypt, decrypt,
 * findEncryptedVersion). Built by app/build-native.sh with gcc for this machine.
 *
 * Encrypted file layout (all integers big-endian):
 *   8 bytes   magic "MXSECF01"
 *   2 bytes   length n (at most 1024) of the version string, then n bytes of it (as passed to encrypt)
 *   16 bytes  random nonce
 *   16 bytes  key check: SHA-256(key | nonce | "check"), first 16 bytes
 *   the rest  the input's bytes XOR a keystream, block i = SHA-256(key | nonce | i as 8 bytes)
 * key = SHA-256(aeks | 0 | appKey). The access token is not part of the key: it is refreshed,
 * and a file is later decrypted with the key fetched for the version in its header.
 * Return codes are those of MxFileResult.Code.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>

#define OK 0
#define NOT_DECRYPTED_FILE (-1)
#define CAN_NOT_OPEN_FILE (-2)
#define SET_KEY_FAILED (-3)
#define IS_ENCRYPTED_FILE (-4)
#define UNKNOWN (-10)

static const char MAGIC[8] = {'M', 'X', 'S', 'E', 'C', 'F', '0', '1'};
#define NONCE_LEN 16
#define CHECK_LEN 16
#define VERSION_MAX 1024

/* ---- SHA-256 (FIPS 180-4) ---- */
typedef struct { uint32_t h[8]; uint64_t len; uint8_t buf[64]; size_t n; } sha256;

static const uint32_t K[64] = {
    0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
    0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
    0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
    0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
    0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
    0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
    0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
    0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2};

#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void sha_block(sha256 *s, const uint8_t *p) {
    uint32_t w[64], a, b, c, d, e, f, g, h;
    for (int i = 0; i < 16; i++)
        w[i] = (uint32_t) p[4 * i] << 24 | (uint32_t) p[4 * i + 1] << 16 | (uint32_t) p[4 * i + 2] << 8 | p[4 * i + 3];
    for (int i = 16; i < 64; i++) {
        uint32_t s0 = ROR(w[i - 15], 7) ^ ROR(w[i - 15], 18) ^ (w[i - 15] >> 3);
        uint32_t s1 = ROR(w[i - 2], 17) ^ ROR(w[i - 2], 19) ^ (w[i - 2] >> 10);
        w[i] = w[i - 16] + s0 + w[i - 7] + s1;
    }
    a = s->h[0]; b = s->h[1]; c = s->h[2]; d = s->h[3]; e = s->h[4]; f = s->h[5]; g = s->h[6]; h = s->h[7];
    for (int i = 0; i < 64; i++) {
        uint32_t t1 = h + (ROR(e, 6) ^ ROR(e, 11) ^ ROR(e, 25)) + ((e & f) ^ (~e & g)) + K[i] + w[i];
        uint32_t t2 = (ROR(a, 2) ^ ROR(a, 13) ^ ROR(a, 22)) + ((a & b) ^ (a & c) ^ (b & c));
        h = g; g = f; f = e; e = d + t1; d = c; c = b; b = a; a = t1 + t2;
    }
    s->h[0] += a; s->h[1] += b; s->h[2] += c; s->h[3] += d; s->h[4] += e; s->h[5] += f; s->h[6] += g; s->h[7] += h;
}

static void sha_init(sha256 *s) {
    static const uint32_t iv[8] = {0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a,
                                   0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19};
    memcpy(s->h, iv, sizeof iv);
    s->len = 0;
    s->n = 0;
}

static void sha_update(sha256 *s, const void *data, size_t len) {
    const uint8_t *p = data;
    s->len += len;
    while (len > 0) {
        size_t take = 64 - s->n < len ? 64 - s->n : len;
        memcpy(s->buf + s->n, p, take);
        s->n += take; p += take; len -= take;
        if (s->n == 64) { sha_block(s, s->buf); s->n = 0; }
    }
}

static void sha_final(sha256 *s, uint8_t out[32]) {
    uint64_t bits = s->len * 8;
    uint8_t pad = 0x80, zero = 0, lenb[8];
    sha_update(s, &pad, 1);
    while (s->n != 56) sha_update(s, &zero, 1);
    for (int i = 0; i < 8; i++) lenb[i] = (uint8_t) (bits >> (56 - 8 * i));
    sha_update(s, lenb, 8);
    for (int i = 0; i < 8; i++) {
        out[4 * i] = (uint8_t) (s->h[i] >> 24); out[4 * i + 1] = (uint8_t) (s->h[i] >> 16);
        out[4 * i + 2] = (uint8_t) (s->h[i] >> 8); out[4 * i + 3] = (uint8_t) s->h[i];
    }
}

/* ---- key, check value and keystream ---- */
static void derive_key(const char *aeks, const char *appKey, uint8_t key[32]) {
    sha256 s;
    uint8_t sep = 0;
    sha_init(&s);
    sha_update(&s, aeks, strlen(aeks));
    sha_update(&s, &sep, 1);
    sha_update(&s, appKey, strlen(appKey));
    sha_final(&s, key);
}

static void key_check(const uint8_t key[32], const uint8_t nonce[NONCE_LEN], uint8_t check[CHECK_LEN]) {
    sha256 s;
    uint8_t d[32];
    sha_init(&s);
    sha_update(&s, key, 32);
    sha_update(&s, nonce, NONCE_LEN);
    sha_update(&s, "check", 5);
    sha_final(&s, d);
    memcpy(check, d, CHECK_LEN);
}

/* XORs len bytes of buf with the keystream, starting at stream offset pos. */
static void xor_stream(const uint8_t key[32], const uint8_t nonce[NONCE_LEN], uint64_t pos, uint8_t *buf, size_t len) {
    uint8_t block[32], ctr[8];
    uint64_t have = UINT64_MAX;
    for (size_t i = 0; i < len; i++, pos++) {
        if (pos / 32 != have) {
            sha256 s;
            have = pos / 32;
            for (int j = 0; j < 8; j++) ctr[j] = (uint8_t) (have >> (56 - 8 * j));
            sha_init(&s);
            sha_update(&s, key, 32);
            sha_update(&s, nonce, NONCE_LEN);
            sha_update(&s, ctr, 8);
            sha_final(&s, block);
        }
        buf[i] ^= block[pos % 32];
    }
}

/* ---- header ---- */
typedef struct { char version[VERSION_MAX + 1]; uint8_t nonce[NONCE_LEN]; uint8_t check[CHECK_LEN]; } header;

/* Reads the header from f; returns 1 when f starts with a whole header, else 0. */
static int read_header(FILE *f, header *h) {
    char magic[8];
    uint8_t lenb[2];
    size_t n;
    if (fread(magic, 1, 8, f) != 8 || memcmp(magic, MAGIC, 8) != 0) return 0;
    if (fread(lenb, 1, 2, f) != 2) return 0;
    n = (size_t) lenb[0] << 8 | lenb[1];
    if (n > VERSION_MAX || fread(h->version, 1, n, f) != n) return 0;
    h->version[n] = 0;
    return fread(h->nonce, 1, NONCE_LEN, f) == NONCE_LEN && fread(h->check, 1, CHECK_LEN, f) == CHECK_LEN;
}

static int file_has_header(const char *path, header *h) {
    FILE *f = fopen(path, "rb");
    int ok;
    if (f == NULL) return 0;
    ok = read_header(f, h);
    fclose(f);
    return ok;
}

/* Copies the rest of in to out through the keystream; returns OK or UNKNOWN on a write error. */
static int copy_stream(FILE *in, FILE *out, const uint8_t key[32], const uint8_t nonce[NONCE_LEN]) {
    uint8_t buf[16384];
    uint64_t pos = 0;
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
        xor_stream(key, nonce, pos, buf, n);
        if (fwrite(buf, 1, n, out) != n) return UNKNOWN;
        pos += n;
    }
    return ferror(in) ? UNKNOWN : OK;
}

static int finish(FILE *in, FILE *out, const char *outPath, int ret) {
    fclose(in);
    if (fclose(out) != 0 && ret == OK) ret = UNKNOWN;
    if (ret != OK) remove(outPath);
    return ret;
}

static int encrypt_file(const char *aeks, const char *in_path, const char *out_path, const char *appKey, const char *version) {
    header h;
    uint8_t key[32], lenb[2];
    size_t vlen = strlen(version);
    FILE *in, *out, *rnd;
    if (aeks[0] == 0 || vlen > VERSION_MAX) return SET_KEY_FAILED;
    if (file_has_header(in_path, &h)) return IS_ENCRYPTED_FILE;
    in = fopen(in_path, "rb");
    if (in == NULL) return CAN_NOT_OPEN_FILE;
    rnd = fopen("/dev/urandom", "rb");
    if (rnd == NULL || fread(h.nonce, 1, NONCE_LEN, rnd) != NONCE_LEN) {
        if (rnd != NULL) fclose(rnd);
        fclose(in);
        return UNKNOWN;
    }
    fclose(rnd);
    out = fopen(out_path, "wb");
    if (out == NULL) { fclose(in); return CAN_NOT_OPEN_FILE; }
    derive_key(aeks, appKey, key);
    key_check(key, h.nonce, h.check);
    lenb[0] = (uint8_t) (vlen >> 8); lenb[1] = (uint8_t) vlen;
    if (fwrite(MAGIC, 1, 8, out) != 8 || fwrite(lenb, 1, 2, out) != 2 || fwrite(version, 1, vlen, out) != vlen
        || fwrite(h.nonce, 1, NONCE_LEN, out) != NONCE_LEN || fwrite(h.check, 1, CHECK_LEN, out) != CHECK_LEN)
        return finish(in, out, out_path, UNKNOWN);
    return finish(in, out, out_path, copy_stream(in, out, key, h.nonce));
}

static int decrypt_file(const char *aeks, const char *in_path, const char *out_path, const char *appKey) {
    header h;
    uint8_t key[32], check[CHECK_LEN];
    FILE *in, *out;
    in = fopen(in_path, "rb");
    if (in == NULL) return CAN_NOT_OPEN_FILE;
    if (!read_header(in, &h)) { fclose(in); return NOT_DECRYPTED_FILE; }
    derive_key(aeks, appKey, key);
    key_check(key, h.nonce, check);
    if (aeks[0] == 0 || memcmp(check, h.check, CHECK_LEN) != 0) { fclose(in); return SET_KEY_FAILED; }
    out = fopen(out_path, "wb");
    if (out == NULL) { fclose(in); return CAN_NOT_OPEN_FILE; }
    return finish(in, out, out_path, copy_stream(in, out, key, h.nonce));
}

/* ---- JNI: MxFileManager's @JvmStatic externals (static natives of the object's class) ---- */
/* Encrypts (encrypt != 0) or decrypts with the callers' strings; a null one gives UNKNOWN. */
static jint run(JNIEnv *env, int encrypt, jstring aeks, jstring in, jstring out, jstring appKey, jstring version) {
    jstring js[5] = {aeks, in, out, appKey, version};
    const char *cs[5] = {0};
    jint ret = UNKNOWN;
    int i;
    for (i = 0; i < 5; i++) {
        if (js[i] == NULL || (cs[i] = (*env)->GetStringUTFChars(env, js[i], NULL)) == NULL) break;
    }
    if (i == 5) ret = encrypt ? encrypt_file(cs[0], cs[1], cs[2], cs[3], cs[4]) : decrypt_file(cs[0], cs[1], cs[2], cs[3]);
    while (i-- > 0) (*env)->ReleaseStringUTFChars(env, js[i], cs[i]);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_drarezo_security_MxFileManager_encrypt(JNIEnv *env, jclass cls, jobject context,
        jstring aeks, jstring in, jstring out, jstring appKey, jstring version, jstring accessToken) {
    (void) cls; (void) context; (void) accessToken;
    return run(env, 1, aeks, in, out, appKey, version);
}

JNIEXPORT jint JNICALL Java_com_drarezo_security_MxFileManager_decrypt(JNIEnv *env, jclass cls, jobject context,
        jstring aeks, jstring in, jstring out, jstring appKey, jstring version, jstring accessToken) {
    (void) cls; (void) context; (void) accessToken;
    return run(env, 0, aeks, in, out, appKey, version);
}

/* Reads the header of path into h; returns 1 when path is an encrypted file. */
static int header_of(JNIEnv *env, jstring path, header *h) {
    const char *p;
    int ok;
    if (path == NULL || (p = (*env)->GetStringUTFChars(env, path, NULL)) == NULL) return 0;
    ok = file_has_header(p, h);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_drarezo_security_MxFileManager_isEncrypted(JNIEnv *env, jclass cls, jobject context, jstring path) {
    header h;
    (void) cls; (void) context;
    return header_of(env, path, &h) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_drarezo_security_MxFileManager_findEncryptedVersion(JNIEnv *env, jclass cls, jobject context, jstring path) {
    header h;
    (void) cls; (void) context;
    return header_of(env, path, &h) ? (*env)->NewStringUTF(env, h.version) : NULL;
}
