#!/bin/bash
# Unpacks the Support Library AARs that Maven copied into target/aar (their classes onto the class path,
# androidx.test's onto the test class path) and links all resources with aapt into R classes and target/resources.ap_.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/test-classes target/generated-sources/r
res=()
pkgs=com.belrefen.tiku:com.belrefen.common:com.belrefen.media:cn.udesk:com.xiaoneng.xnchatui
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  out=target/classes
  case "$(basename "$dir")" in androidx.test*) out=target/test-classes ;; esac
  if [ -f "$dir/classes.jar" ]; then unzip -qqo "$dir/classes.jar" -d "$out" -x "META-INF/*" 2>/dev/null || [ $? = 11 ]; fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [ "$out" = target/classes ] && pkgs="$pkgs:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "$pkgs"
