#!/usr/bin/env bash
# Starts the game-server stand-in on 127.0.0.1:23456 and the client in MicroEmulator's window (240x320).
# The phone's record stores and files stay under run/ (user.home; its photos and memory card dirs are the roots
# c/ and e/ of run/.microemulator/filesystem); the server names in ServerConfig point at this machine through
# run/hosts. Needs a display (DISPLAY, e.g. Xvfb). target/classes is also on the emulator's own class path
# for the device stand-ins in stubs/ (SMS: org.microemu.cldc.sms.Connection, messages in run/sms.log).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -ntp compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
mkdir -p run
printf '127.0.0.1 %s\n' server1.example server2.example server3.example server4.example server5.example portal.example > run/hosts
java -cp target/classes bigone.server.GameServerStandIn 23456 > run/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
java -Duser.home="$PWD/run" -Djdk.net.hosts.file="$PWD/run/hosts" \
  -Dfileconn.dir.memorycard=file:///e/ -Dfileconn.dir.photos=file:///c/ -cp "$(cat target/cp.txt):target/classes" org.microemu.app.Main \
  --resizableDevice 240 320 --impl org.microemu.cldc.file.FileSystem --appclasspath target/classes \
  --logCallLocation false vn.com.garvador.bigone.BigOneMidlet
