#!/usr/bin/env bash
# Links the app's manifest and resources with the served AARs' resources (aapt v1), writes R for
# the app package and for every other R package that the code imports (one id means one view),
# and tells Robolectric where the linked resources are (com/android/tools/test_config.properties).
set -euo pipefail
app=$(cd "$1" && pwd); root=$(cd "$app/.." && pwd); libs="$root/libs/target"
out="$app/target"
framework=/usr/share/android-framework-res/framework-res.apk
code_packages=com.branoro.wrap:com.aima.connect.ame:com.branoro.luckymoney:com.branoro.oss:com.drarezo.contacts:com.drarezo.mail:com.drarezo.meeting:meeting.confcloud.cn.bizaudiosdk:butterknife:com.branoro.serviceno:com.drarezo.sticker
res_args=(-S "$root/src/main/res")
while read -r dir; do res_args+=(-S "$dir"); done < "$libs/aar-res.txt"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" -I "$framework" \
  -J "$out/generated-sources/r" --extra-packages "$(cat "$libs/aar-packages.txt"):$code_packages" \
  -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.branoro.connect
PROPS
