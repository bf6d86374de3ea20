#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes in target/classes,
# patches their res for Debian's aapt (aapt 1) and packages all res into target/resources.ap_,
# writing R.java for the app and every library package. $1: the framework-res.apk to link against.
set -e
T=target
rm -rf $T/aar
mkdir -p $T/aar $T/classes $T/generated-sources/r
RES=""
PKGS=""
for f in $T/aar-files/*.aar; do
    d=$T/aar/$(basename "$f" .aar)
    mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    [ -d "$d/res" ] || continue
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
        -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
        -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    RES="$RES -S $d/res"
    PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    PKGS="$PKGS${PKGS:+:}$PKG"
done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -A src/main/assets -I "$1" --auto-add-overlay --extra-packages "$PKGS" -F $T/resources.ap_
