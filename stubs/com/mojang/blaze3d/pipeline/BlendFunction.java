// Stand-in for blaze3d's blend functions.
package com.mojang.blaze3d.pipeline;

public enum BlendFunction { ADDITIVE }
