#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aar, puts their classes on the class paths, and runs Debian's aapt to make R and the
# resource package that Robolectric loads.
set -euo pipefail
target=target
aars=$target/aar
res_args=(-S src/main/res)
packages=()
mkdir -p "$target/classes" "$aars/test-classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

for aar in "$aars"/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/unpacked/$name
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  # Test-only AARs (androidx.test's monitor) go to a folder that surefire adds to the test class
  # path, the others to the main classes.
  classes=$aars/test-classes
  [ -f "$aars/main/$name.aar" ] && classes=$target/classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  [ -f "$aars/main/$name.aar" ] || continue
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  # androidx.core's R is src/main/java/androidx/core/R.java, with the ids that values/public.xml pins.
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -s "$dir/R.txt" ] && [ "$package" != androidx.core ]; then
    packages+=("$package")
  fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" \
  --extra-packages "$extra"

# Tells Robolectric where the app's manifest, resources and assets are.
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.jess.rccgsodtrial
EOF
