#!/usr/bin/env bash
# AAR and resource steps of the Maven build (run by maven-antrun in generate-sources, from the project folder).
#   build/aapt.sh <build dir>
# Inputs: <build dir>/aar/{main,test}/<artifact>/*.aar (maven-dependency-plugin copy-dependencies),
#         src/main/AndroidManifest.xml, src/main/res, src/main/assets.
# Outputs: AAR classes in <build dir>/classes (test AARs: test-classes), <build dir>/app.ap_,
#          library R classes in <build dir>/generated-sources/r, Robolectric's test_config.properties.
set -euo pipefail
B=$1
MAN=src/main/AndroidManifest.xml RES=src/main/res ASSETS=src/main/assets
FW=/usr/share/android-framework-res/framework-res.apk
AP=$B/app.ap_ GEN=$B/generated-sources/r
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/tmp" "$GEN"

if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  echo "aapt.sh: installing aapt android-framework-res unzip from apt" >&2
  { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip; } >&2
fi

# 1. Unpack each AAR into its folder, its classes.jar and libs/*.jar into the class folder (once per pom change).
for kind in main test; do
  out=$B/classes; [ $kind = test ] && out=$B/test-classes
  stamp=$out/.aar-$kind
  [ -e "$stamp" ] && [ "$stamp" -nt pom.xml ] && continue
  for aar in "$B"/aar/$kind/*/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%/*}
    rm -rf "$d/x" && unzip -qo "$aar" -d "$d/x"
    for j in "$d"/x/classes.jar "$d"/x/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' -d "$out"
    done
  done
  touch "$stamp"
done

# 2. aapt, unless the .ap_ is newer than every input.
changed=$(find pom.xml build/aapt.sh "$MAN" $( [ -d $RES ] && echo $RES) $( [ -d $ASSETS ] && echo $ASSETS) \
  "$B/aar" -newer "$AP" 2>/dev/null | head -1) || true
if [ ! -e "$AP" ] || [ -n "$changed" ]; then
  rm -rf "$B/aar-res" "$GEN" && mkdir -p "$B/aar-res" "$GEN"
  args=() pkgs=() acts=""
  [ -d $RES ] && args+=(-S $RES)
  for x in "$B"/aar/*/*/x; do
    name=$(basename "$(dirname "$x")")
    if [ -s "$x/R.txt" ]; then
      pkgs+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$x/AndroidManifest.xml")")
    fi
    if [[ $x == "$B/aar/test/"* ]]; then  # test AARs' <activity> elements go into the manifest given to aapt
      acts+=$'\n'$(perl -0ne 'print "$1\n" while /(<activity\b[^>]*?(?:\/>|>.*?<\/activity>))/gs' "$x/AndroidManifest.xml")
    fi
    [ -d "$x/res" ] || continue
    r=$B/aar-res/$name
    cp -r "$x/res" "$r"
    # aapt v1 can't use framework resources newer than its framework-res.apk (API 29)
    for v in "$r"/*-v[0-9]*; do
      [ -d "$v" ] && [ "${v##*-v}" -gt 29 ] && grep -rq 'android:' "$v" && rm -rf "$v"
    done
    find "$r" -path '*/values*' -name '*.xml' -exec perl -pi -e \
      's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g; s#<attr name="android:lStar"\s*/>##g' {} +
    args+=(-S "$r")
  done
  # Manifest for aapt and Robolectric: the app's, plus the test AARs' activities and a <uses-sdk> if it has none.
  ACTS="$acts" perl -0pe '
    s{(<manifest\b[^>]*>)}{$1\n    <uses-sdk android:minSdkVersion="26" android:targetSdkVersion="35"/>} unless /<uses-sdk/;
    s{(</application>)}{$ENV{ACTS}\n    $1}' "$MAN" > "$B/AndroidManifest.xml"
  [ -d $ASSETS ] && args+=(-A $ASSETS)
  extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
  aapt package -f -m --auto-add-overlay -M "$B/AndroidManifest.xml" -I "$FW" "${args[@]}" \
    -J "$GEN" --extra-packages "$extra" -F "$AP"
  # The app's R is src/main/java/.../R.java (ids pinned by res/values/public.xml); keep only the libraries' R.
  app=$(perl -ne 'print $1 if /package="([^"]+)"/' "$MAN")
  rm -f "$GEN/${app//.//}/R.java"
  # <attr name="android:lStar"/> was dropped above; androidx.core still reads ColorStateListItem_android_lStar.
  find "$GEN" -name R.java -exec perl -pi -e \
    's#^(\s*public static final int ColorStateListItem_)lStar(\s*=\s*\d+;)#$&\n$1android_lStar$2#' {} +
fi

cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$(realpath "$AP")
android_merged_manifest=$(realpath "$B/AndroidManifest.xml")
android_custom_package=com.obrolio.upiwallet
EOF
