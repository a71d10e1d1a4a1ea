#!/bin/bash
# Does what Android's build tools would, run by the pom: unpacks the AARs that Maven copied to
# target/aar, puts their classes on the class path, links the app's resources and theirs with
# Debian's aapt into target/app.ap_, compiles the libraries' R classes (the app's R.java is in
# src/main/java) and points Robolectric at the apk through test_config.properties.
set -e
cd "$(dirname "$0")/target"
rm -rf aars gen
mkdir -p aars gen classes test-classes/com/android/tools
res= pkgs=
for a in aar/*.aar; do
  d=aars/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  out=classes
  case $d in aars/monitor-*|aars/espresso-*) out=test-classes ;; esac  # the tests' own
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    [ -f "$d/res/values/values.xml" ] && sed -i 's/<id name=/<item type="id" name=/' "$d/res/values/values.xml"
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m -M ../src/main/AndroidManifest.xml -S ../src/main/res $res --auto-add-overlay \
  --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.ap_
rm gen/net/zenbezo/jiggling2/R.java
javac -nowarn -d classes $(find gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=net.zenbezo.jiggling2\n' \
  "$(realpath ../src/main/AndroidManifest.xml)" "$PWD/app.ap_" > test-classes/com/android/tools/test_config.properties
