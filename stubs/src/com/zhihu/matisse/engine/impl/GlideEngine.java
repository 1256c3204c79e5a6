// Stand-in for Matisse (com.zhihu.matisse.engine.impl.GlideEngine): the engine Matisse's gallery draws thumbnails
// with. Picking is handed to the system picker, which draws its own, so this engine has nothing to load.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
