#!/usr/bin/env python3
"""Build-time stand-in for the kotlin-android-extensions plugin (kotlinx.android.synthetic), which
the Maven Kotlin compiler cannot load. Reads res/layout/*.xml and writes, for each layout, the
package kotlinx.android.synthetic.main.<layout> with one extension property per view id on
Activity, androidx Fragment and Dialog, and ...<layout>.view with the same on View. Each property
returns findViewById's result as a platform type, as the plugin did.
Usage: synthetic.py LAYOUT_DIR OUT_DIR"""
import os, sys, xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
VIEW_PKG = {'View': 'android.view', 'ViewStub': 'android.view', 'SurfaceView': 'android.view',
            'TextureView': 'android.view', 'WebView': 'android.webkit'}
layout_dir, out = sys.argv[1], sys.argv[2]

def views(name, seen=()):
    """(id, class) of every view with an id in the layout, following <include>."""
    path = os.path.join(layout_dir, name + '.xml')
    if name in seen or not os.path.exists(path):
        return []
    found = []
    for e in ET.parse(path).iter():
        tag = e.tag
        if tag == 'include':
            found += views(e.get('layout', '').split('/')[-1], seen + (name,))
            cls = 'android.view.View'
        elif tag == 'view':
            cls = e.get('class')
        elif tag in ('merge', 'requestFocus', 'fragment', 'tag'):
            cls = 'android.view.View'
        else:
            cls = tag if '.' in tag else VIEW_PKG.get(tag, 'android.widget') + '.' + tag
        vid = e.get(A + 'id', '')
        if vid.startswith('@+id/') or vid.startswith('@id/'):
            found.append((vid.split('/')[-1], cls))
    return found

for f in sorted(os.listdir(layout_dir)):
    if not f.endswith('.xml'):
        continue
    name = f[:-4]
    ids = {}
    for vid, cls in views(name):
        ids.setdefault(vid, cls)
    for sub, receivers in (('', ('android.app.Activity', 'androidx.fragment.app.Fragment', 'android.app.Dialog')),
                           ('.view', ('android.view.View',))):
        pkg = 'kotlinx.android.synthetic.main.' + name + sub
        d = os.path.join(out, *pkg.split('.'))
        os.makedirs(d, exist_ok=True)
        lines = ['@file:Suppress("unused", "RemoveExplicitTypeArguments")', 'package ' + pkg, '',
                 'import kotlinx.android.synthetic.SyntheticFind', '']
        for vid, cls in ids.items():
            for r in receivers:
                lines.append('val %s.%s get() = SyntheticFind.find<%s>(this, nozero.apps1.R.id.%s)' % (r, vid, cls, vid))
        open(os.path.join(d, name + '.kt'), 'w').write('\n'.join(lines) + '\n')
