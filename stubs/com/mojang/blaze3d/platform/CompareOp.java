// Stand-in for blaze3d's depth compare operations.
package com.mojang.blaze3d.platform;

public enum CompareOp { GREATER_THAN_OR_EQUAL }
