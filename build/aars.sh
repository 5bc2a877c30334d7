#!/usr/bin/env bash
# Run by Maven (generate-sources) after it copied the AARs to target/aar and wrote the class path to
# target/cp.txt: jetifies the AARs, unpacks their classes into target/aar-classes (copied into
# target/classes), then build/aapt.sh makes R and the resource package.
set -euo pipefail
cd "$(dirname "$0")/.."
# The AARs change only with the pom.
if [ target/aars.done -nt pom.xml ]; then exec bash build/aapt.sh; fi
rm -rf target/aar-jetified target/aar-x target/aar-classes
mkdir -p target/aar-jetified target/aar-x target/aar-classes
mvn -q -B -f build/jetifier.xml dependency:build-classpath -Dmdep.outputFile="$PWD/target/jetifier-cp.txt"
java -cp "$(cat target/jetifier-cp.txt)" build/Jetify.java target/aar-jetified target/aar/*.aar
for aar in target/aar-jetified/*.aar; do
  d=target/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d target/aar-classes
  done
done
rm -rf target/aar-classes/META-INF
mkdir -p target/classes
cp -r target/aar-classes/. target/classes/
touch target/aars.done
bash build/aapt.sh
