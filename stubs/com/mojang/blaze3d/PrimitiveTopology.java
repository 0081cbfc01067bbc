// Stand-in for blaze3d's primitive topologies.
package com.mojang.blaze3d;

public enum PrimitiveTopology { QUADS }
