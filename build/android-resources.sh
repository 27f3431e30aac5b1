#!/usr/bin/env bash
# Prepares the Android side of the Maven build: unpacks the AAR dependencies (their classes go into
# target/classes), runs aapt 1 over the app's resources and every AAR's, which writes R.java and the
# resource apk, and writes the config that Robolectric reads from the test class path.
# Usage: build/android-resources.sh FRAMEWORK_RES_APK
set -euo pipefail
framework=$1
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar-res
res_args=() packages=()
for aar in $t/aars/*.aar; do
	[ -e "$aar" ] || continue
	name=$(basename "$aar" .aar)
	dir=$t/aar-res/$name
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
		[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $t/classes -x 'META-INF/*'
		# aapt 1 reads neither <id name="x"/> nor the API 31 attribute android:lStar
		if [ -d "$dir/res" ]; then
			find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g; /android:lStar/d' {} +
		fi
	fi
	pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
	[ -d "$dir/res" ] && res_args+=(-S "$dir/res")
	[ -n "$pkg" ] && packages+=("$pkg")
done
# AARs that only the tests use (Robolectric's androidx.test) go on the test class path alone
for aar in $t/test-aars/*.aar; do
	[ -e "$aar" ] && [ ! -e $t/aars/$(basename "$aar") ] || continue
	unzip -q -o -p "$aar" classes.jar > $t/test-aar-classes.jar
	unzip -q -o $t/test-aar-classes.jar -d $t/test-classes -x 'META-INF/*'
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]:-}")
aapt package -f -m --auto-add-overlay --non-constant-id \
	-M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
	-I "$framework" ${extra:+--extra-packages "$extra"} \
	-J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=de.elvevio.android.kickitout
PROPS
