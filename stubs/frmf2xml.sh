#!/bin/sh
# Stand-in for Oracle Forms' frmf2xml: the module must hold frmf2xml's XML, not Oracle's binary
# format. It is copied to <name>_<ext>.xml beside the module.
for a; do case $a in *=*) ;; *) m=$a;; esac; done
[ -r "$m" ] && cp "$m" "${m%.*}_${m##*.}.xml"
