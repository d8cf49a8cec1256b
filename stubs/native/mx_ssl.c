/*
 * Stand-in for the app's absent native library libDrarezoSsl.so. com.drarezo.security.BaseNative
 * loads it beside libDrarezoCrypto.so and libDrarezoCore.so, but no `external fun` of the app is
 * served by it, so this library is empty. Built by app/build-native.sh with gcc.
 */
