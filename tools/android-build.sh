#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the class path
# (target/classes), merges their manifests into the app's, packages all resources with
# Debian's aapt and writes the library R classes and Robolectric's test_config.properties.
# $1: the class path of the manifest merger.
set -euo pipefail
MERGER_CP="$1"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
T="$ROOT/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# nothing to do while the packaged resources are newer than every input
if [ -f "$T/resources.ap_" ] && [ -z "$(find "$ROOT/pom.xml" "$0" "$ROOT/src/main/AndroidManifest.xml" "$ROOT/src/main/res" -newer "$T/resources.ap_" | head -1)" ]; then
    exit 0
fi
rm -rf "$T/aar" "$T/generated-sources/r" "$T/merged"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/merged" "$T/assets" "$T/classes" "$T/test-classes/com/android/tools"

RES_ARGS=()
LIBS=""
PACKAGES=""
for aar in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
    done
    LIBS="$LIBS${LIBS:+:}$d/AndroidManifest.xml"
    if [ -s "$d/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        PACKAGES="$PACKAGES${PACKAGES:+:}$pkg"
    fi
    if [ -d "$d/res" ]; then
        # aapt1 knows no resource folders past API 29 and reads a few forms differently
        find "$d/res" -maxdepth 1 -type d -regex '.*-v[3-9][0-9].*' -exec rm -rf {} +
        find "$d/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
            's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g' {} +
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
        RES_ARGS+=(-S "$d/res")
    fi
done

java -cp "$MERGER_CP" com.android.manifmerger.Merger --main "$ROOT/src/main/AndroidManifest.xml" \
    --libs "$LIBS" --placeholder applicationId=cz.solrano.bredaklub --remove-tools-declarations \
    --out "$T/merged/AndroidManifest.xml"

aapt package -f -m --auto-add-overlay -M "$T/merged/AndroidManifest.xml" -S "$ROOT/src/main/res" "${RES_ARGS[@]}" \
    -I "$FRAMEWORK" -F "$T/resources.ap_" -J "$T/generated-sources/r" --extra-packages "$PACKAGES"

# the app's own R is src/main/java/cz/solrano/bredaklub/R.java; res/values/public.xml keeps its ids
rm -f "$T/generated-sources/r/cz/solrano/bredaklub/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$T/merged/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=cz.solrano.bredaklub
EOF
