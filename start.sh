#!/bin/sh
# Starts the app: MainActivity under Robolectric, then sends the given Dart-side calls through the
# stand-in Flutter engine, one argument a call: "channel method [JSON arguments]".
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.quaritor.photo_app.AppStart "$@"
