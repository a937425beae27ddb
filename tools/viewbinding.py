#!/usr/bin/env python3
"""Writes a view binding class for each layout, as the Android build does (viewBinding on)."""
import os, re, sys
import xml.etree.ElementTree as ET

ANDROID = '{http://schemas.android.com/apk/res/android}'
PLAIN = {'View': 'android.view', 'ViewGroup': 'android.view', 'ViewStub': 'android.view',
         'SurfaceView': 'android.view', 'TextureView': 'android.view', 'WebView': 'android.webkit'}


def qualified(tag):
    return tag if '.' in tag else PLAIN.get(tag, 'android.widget') + '.' + tag


def camel(name, upper):
    parts = [p for p in name.split('_') if p]
    s = ''.join(p[0].upper() + p[1:] for p in parts)
    return s if upper else s[0].lower() + s[1:]


def main(res, out, package):
    folder = os.path.join(out, *package.split('.'), 'databinding')
    os.makedirs(folder, exist_ok=True)
    for name in sorted(os.listdir(os.path.join(res, 'layout'))):
        layout = name[:-4]
        root = ET.parse(os.path.join(res, 'layout', name)).getroot()
        views = []
        for el in root.iter():
            vid = el.get(ANDROID + 'id', '')
            m = re.match(r'@\+?id/(\w+)$', vid)
            if m and el is not root and el.tag not in ('include', 'fragment'):
                views.append((camel(m.group(1), False), qualified(el.tag), m.group(1)))
        cls = camel(layout, True) + 'Binding'
        rt = qualified(root.tag)
        rs = rt.split('.')[-1]
        fields = ''.join(f'  public final {t} {f};\n' for f, t, _ in views)
        params = ''.join(f', {t} {f}' for f, t, _ in views)
        assigns = ''.join(f'    this.{f} = {f};\n' for f, _, _ in views)
        lookups = ''.join(f'      id = R.id.{i};\n      {t} {f} = ViewBindings.findChildViewById(rootView, id);\n'
                          f'      if ({f} == null) {{\n        break missingId;\n      }}\n' for f, t, i in views)
        args = ''.join(f', {f}' for f, _, _ in views)
        body = f'''    int id = 0;
    missingId: {{
{lookups}      return new {cls}(({rt}) rootView{args});
    }}
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
''' if views else f'    return new {cls}(({rt}) rootView);\n'
        text = f'''// Generated from layout/{name} by tools/viewbinding.py.
package {package}.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import {package}.R;

public final class {cls} implements ViewBinding {{
  private final {rt} rootView;
{fields}
  private {cls}({rt} rootView{params}) {{
    this.rootView = rootView;
{assigns}  }}

  @Override
  public {rt} getRoot() {{
    return rootView;
  }}

  public static {cls} inflate(LayoutInflater inflater) {{
    return inflate(inflater, null, false);
  }}

  public static {cls} inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {{
    View root = inflater.inflate(R.layout.{layout}, parent, false);
    if (attachToParent) {{
      parent.addView(root);
    }}
    return bind(root);
  }}

  public static {cls} bind(View rootView) {{
{body}  }}
}}
'''
        with open(os.path.join(folder, cls + '.java'), 'w') as f:
            f.write(text)


if __name__ == '__main__':
    main(*sys.argv[1:4])
