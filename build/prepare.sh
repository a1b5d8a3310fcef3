#!/bin/sh
# Called by Maven at generate-sources: puts the classes of the AARs on the class path and links
# the app's resources with those of the AARs into target/resources.ap_, which also gives R.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/res $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

unpack_jars() {
    for jar in "$1"/classes.jar "$1"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
}

compile=$(tr ':' ' ' < $T/aar-compile.txt)
res=""
packages=""
for aar in $compile; do
    dir=$T/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    unpack_jars "$dir" $T/classes
    if [ -n "$(ls "$dir/res" 2>/dev/null)" ]; then
        aapt2 compile --dir "$dir/res" -o "$dir.zip"
        res="$res -R $dir.zip"
    fi
    if [ -n "$(ls "$dir/res" 2>/dev/null)" ] || [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done

# Test-only AARs (androidx.test:monitor and the like) go to the test class path.
for aar in $(tr ':' ' ' < $T/aar-test.txt); do
    case " $compile " in *" $aar "*) continue ;; esac
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    unpack_jars "$dir" $T/test-classes
done

aapt2 compile --dir src/main/res -o $T/res/app.zip
aapt2 link -o $T/resources.ap_ --manifest src/main/AndroidManifest.xml -I $FRAMEWORK \
    --auto-add-overlay --no-version-vectors -A src/main/assets \
    --java $T/generated-sources/r --extra-packages "${packages#:}" $res -R $T/res/app.zip

cp src/main/AndroidManifest.xml $T/AndroidManifest.xml
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$(pwd)/$T/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
android_custom_package=it.blub.daily
EOF
