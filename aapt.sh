#!/bin/sh
# Run by Maven in generate-sources: unpacks each AAR's classes into the class folders and makes R
# (the app's and every AAR's package) and target/resources.ap_ with Debian's aapt.
set -e
cd "$(dirname "$0")/target"
T=$(pwd)
res=""
pkgs=""
for aar in aar/*.aar test-aar/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aar-x/$(basename "$aar" .aar)"
    case "$aar" in aar/*) classes="$T/classes" ;; *) classes="$T/test-classes" ;; esac
    mkdir -p "$d" "$classes"
    (cd "$d" && jar xf "$T/$aar")
    [ -f "$d/classes.jar" ] && (cd "$classes" && jar xf "$d/classes.jar")
    [ "$classes" = "$T/classes" ] || continue
    [ -d "$d/res" ] && res="$res -S $d/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    pkgs="$pkgs${pkgs:+:}$pkg"
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -M ../src/main/AndroidManifest.xml \
    -S ../src/main/res $res -A ../src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_
