// Stand-in for Minecraft's shader bind group layouts.
package net.minecraft.client.renderer;

public enum BindGroupLayouts { GLOBALS, MATRICES_PROJECTION, SAMPLER0 }
