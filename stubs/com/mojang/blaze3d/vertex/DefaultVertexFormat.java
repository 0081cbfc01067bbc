// Stand-in for blaze3d's vertex formats; POSITION_TEX_COLOR is 3 floats, 2 floats and 4 colour bytes.
package com.mojang.blaze3d.vertex;

public enum DefaultVertexFormat { POSITION_TEX_COLOR }
