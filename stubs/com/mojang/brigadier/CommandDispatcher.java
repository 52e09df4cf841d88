// Stand-in for Brigadier's CommandDispatcher: the registered literals, and running input through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /**
     * The host's part: follows the words through the literals and runs the command of the last one.
     * Answers false when no literal knows the first word; throws when the words lead to no command.
     */
    public boolean execute(String input, S source) {
        String[] words = input.trim().split(" +");
        LiteralArgumentBuilder<S> node = root.child(words[0]);
        // Brigadier throws CommandSyntaxException for an unknown command; this stub answers false.
        if (node == null) return false;
        for (int i = 1; i < words.length && node != null; i++) node = node.child(words[i]);
        if (node == null || node.getCommand() == null) {
            throw new IllegalArgumentException("Unknown or incomplete command");
        }
        node.getCommand().run(new CommandContext<>(source));
        return true;
    }
}
