// Stand-in for Brigadier's LiteralArgumentBuilder: a literal word, the literals under it and its command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.List;

public class LiteralArgumentBuilder<S> {
    private final String literal;
    private final List<LiteralArgumentBuilder<S>> children = new ArrayList<>();
    private Command<S> command;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public Command<S> getCommand() {
        return command;
    }

    /** The literal under this one that is the given word, or null. */
    public LiteralArgumentBuilder<S> child(String word) {
        for (LiteralArgumentBuilder<S> c : children) {
            if (c.literal.equals(word)) return c;
        }
        return null;
    }
}
