#!/usr/bin/env bash
# Unpacks target/deps: every jar, and every AAR's classes.jar and libs/*.jar, into target/classes (kept with their
# META-INF/*.kotlin_module); every AAR's res/ and manifest into target/aars/<name>/, rewritten for aapt 1.
# target/aars/packages.txt lists the packages of the AARs with resources for aapt's --extra-packages.
set -euo pipefail
target=$1
classes=$target/classes aars=$target/aars
rm -rf "$aars"; mkdir -p "$classes" "$aars"
for jar in "$target"/deps/*.jar; do
  unzip -q -o "$jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d "$classes" 2>/dev/null || true
done
for aar in "$target"/deps/*.aar; do
  name=$(basename "$aar" .aar); dir=$aars/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' -d "$classes" 2>/dev/null || true
  done
  [ -d "$dir/res" ] || continue
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> "$aars/packages.txt"
  # aapt 1 reads neither <id name=…/> nor a format or children on an android: attr inside declare-styleable.
  find "$dir/res" -path '*/values*' -name '*.xml' | while read -r f; do
    perl -0pi -e 's/<id name=("[^"]*")\s*\/>/<item type="id" name=$1\/>/g;
      s{(<declare-styleable\b.*?</declare-styleable>)}{my $b=$1;
        $b =~ s{<attr\s[^>]*?name="(android:[^"]*)"[^>]*?(?<!/)>.*?</attr>}{<attr name="$1"/>}gs;
        $b =~ s{<attr\s[^>]*?name="(android:[^"]*)"[^>]*/>}{<attr name="$1"/>}g; $b}gse' "$f"
  done
  find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
done
