#!/bin/sh
# Build step run by Maven in generate-sources (see pom.xml): unpacks the support libraries' AARs
# that maven-dependency-plugin copied, puts their classes on the class paths (the test AARs'
# through surefire's additionalClasspathElements), runs Debian's aapt over the app's resources
# and theirs to make R and resources.ap_, and tells Robolectric where the manifest and resources
# are.
set -e
T="$1"
BASE=$(pwd)

for scope in main test; do
    # Test AAR classes stay out of test-classes, where surefire would look for tests among them.
    if [ "$scope" = main ]; then classes="$T/classes"; else classes="$T/aar/test-classes"; fi
    mkdir -p "$classes"
    [ -d "$T/aar/$scope" ] || continue
    find "$T/aar/$scope" -name '*.aar' | sort | while read -r aar; do
        dir="${aar%.aar}"
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" 'classes.jar' 'libs/*' 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || true
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            # unzip exits 11 when a jar has no META-INF to leave out.
            [ ! -f "$jar" ] || unzip -q -o "$jar" -x 'META-INF/*' -d "$classes" || [ $? = 11 ]
        done
    done
done

res=""
packages=""
for manifest in $(find "$T/aar/main" -name AndroidManifest.xml | sort); do
    dir=$(dirname "$manifest")
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
    packages="$packages:$package"
done

mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res $res \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "${packages#:}"

config="$T/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=nl.solrotec.gosujoseki
EOF
