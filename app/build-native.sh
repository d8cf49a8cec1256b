#!/usr/bin/env bash
# Builds the stand-ins of the app's native libraries (stubs/native, see README "Stand-ins") with gcc
# for this machine's own architecture into app/target/native, which the tests put on
# java.library.path: libDrarezoCrypto.so (MxFileManager), libDrarezoCore.so (MxManager, MxLog),
# libDrarezoSsl.so (empty; BaseNative loads it too).
# Usage: build-native.sh <app dir> <java home with include/jni.h>
set -euo pipefail
app=$(cd "$1" && pwd); src="$app/../stubs/native"; out="$app/target/native"; jdk="$2"
mkdir -p "$out"
for pair in Crypto:mx_crypto Core:mx_core Ssl:mx_ssl; do
  gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/libDrarezo${pair%%:*}.so" "$src/${pair#*:}.c"
done
