#!/bin/bash
# Build step run by pom.xml (generate-sources). Unpacks the AARs that Maven copied into
# target/aars: their classes go onto the class path (test-only ones onto the test class path),
# and their resources are compiled with the app's by Debian's aapt into R and resources.ap_.
set -e
target=$1
root=$(dirname "$0")/..
resources=(-S "$root/src/main/res")
packages=()
for aar in "$target"/aars/main/*.aar "$target"/aars/test/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    classes=$target/classes
    case $aar in "$target"/aars/test/*) classes=$target/test-classes ;; esac
    rm -rf "$dir"
    mkdir -p "$dir" "$classes"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
    done
    if [ -s "$dir/R.txt" ] && [ "$classes" = "$target/classes" ]; then
        [ -d "$dir/res" ] && resources+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${resources[@]}" "${assets[@]}" \
    -J "$target/generated-sources/r" --custom-package com.zalderia.bmstest \
    ${extra:+--extra-packages "$extra"} -F "$target/resources.ap_"
