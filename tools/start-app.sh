#!/usr/bin/env bash
# Starts the app: builds it, launches MainActivity under Robolectric with the backend stand-in running on
# 127.0.0.1 (the app's backendBaseURL setting points at it), then prints the first screen's texts.
# A screenshot is left in target/start-app.png where Robolectric's native graphics run.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -f target/start-app.txt target/start-app.png
mvn -B -q -Dstyle.color=never test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
cat target/start-app.txt
if [ -f target/start-app.png ]; then echo "screenshot: target/start-app.png"; fi
