// Stand-in for Brigadier's IntegerArgumentType: parses a token and checks its bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.CommandDispatcher.Context;
import com.mojang.brigadier.CommandDispatcher.SyntaxException;

public record IntegerArgumentType(int min, int max) {
    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(Context<?> context, String name) {
        return context.arguments().get(name);
    }

    /**
     * Parses one whole token, where Brigadier reads from a StringReader; the bound messages match
     * Brigadier's.
     */
    public int parse(String token) throws SyntaxException {
        int value;
        try {
            value = Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new SyntaxException("Invalid integer '" + token + "'");
        }
        if (value < min) throw new SyntaxException("Integer must not be less than " + min + ", found " + value);
        if (value > max) throw new SyntaxException("Integer must not be more than " + max + ", found " + value);
        return value;
    }
}
