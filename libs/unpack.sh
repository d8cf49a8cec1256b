#!/usr/bin/env bash
# Unpacks each AAR that copy-dependencies put in $1/aars: its classes (and any jar under libs/)
# into $1/classes, its resources into $1/aar/<name>/res; writes $1/aar-res.txt (one res folder
# per line) and $1/aar-packages.txt (the AARs' R packages, colon-separated) for aapt.
# An AAR unpacked before (and not changed since) is left as it is.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/aar"
: > "$target/aar-res.txt"
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    # the old support library's classes only: its resources would clash with androidx core's
    case "$name" in com.android.support.*) rm -rf "$dir/res" ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
    # SmartRefreshLayout is built against the old support library (Gradle's Jetifier rewrites it)
    case "$name" in io.github.scwang90.*) java "$(dirname "$0")/Jetify.java" "$target/classes/com/scwang" ;; esac
    # Kotlin finds the top-level functions of an AAR's Kotlin files (e.g. core-ktx's View.isVisible)
    # through its META-INF/*.kotlin_module
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$target/classes" 2>/dev/null || true
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 rejects <id name="x"/> and a format on a framework attribute in values files,
      # and an @id/x that is declared further down a layout
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    echo "$dir/res" >> "$target/aar-res.txt"
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
(IFS=:; echo "${packages[*]}") > "$target/aar-packages.txt"
