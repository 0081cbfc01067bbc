// Stand-in for Brigadier's CommandDispatcher: a tree of literal and integer nodes, walked token by token.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Node<S> root = new Node<>("", null);

    public void register(Node<S> command) {
        root.then(command);
    }

    /** Runs a typed command; an unknown, incomplete or out-of-range one raises and runs nothing. */
    public int execute(String input, S source) throws SyntaxException {
        Node<S> node = root;
        Map<String, Integer> arguments = new HashMap<>();
        for (String token : input.trim().split(" +")) {
            node = node.child(token);
            if (node == null) throw new SyntaxException("Unknown command at '" + token + "': " + input);
            if (node.type != null) arguments.put(node.name, node.type.parse(token));
        }
        if (node.command == null) throw new SyntaxException("Incomplete command: " + input);
        return node.command.run(new Context<>(source, arguments));
    }

    public static final class Node<S> {
        private final String name;
        private final IntegerArgumentType type;
        private final List<Node<S>> children = new ArrayList<>();
        private Command<S> command;

        /** A literal when type is null, else an integer argument. */
        public Node(String name, IntegerArgumentType type) {
            this.name = name;
            this.type = type;
        }

        public Node<S> then(Node<S> child) {
            children.add(child);
            return this;
        }

        public Node<S> executes(Command<S> command) {
            this.command = command;
            return this;
        }

        /** The literal child named token, else the argument child, else null. */
        private Node<S> child(String token) {
            for (Node<S> c : children) if (c.type == null && c.name.equals(token)) return c;
            for (Node<S> c : children) if (c.type != null) return c;
            return null;
        }
    }

    public interface Command<S> {
        int run(Context<S> context);
    }

    public record Context<S>(S source, Map<String, Integer> arguments) {
        public S getSource() {
            return source;
        }
    }

    public static final class SyntaxException extends Exception {
        public SyntaxException(String message) {
            super(message);
        }
    }
}
