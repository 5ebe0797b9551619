// Stand-in for the game's ProblemReporter (not part of the mod): collects load problems and logs them.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public interface ProblemReporter {
    /** Names where the problems happened. */
    @FunctionalInterface
    interface PathElement {
        String get();
    }

    /** Logs every reported problem, with its path, when closed. */
    class ScopedCollector implements ProblemReporter, AutoCloseable {
        private final PathElement path;
        private final Logger logger;
        private final List<String> problems = new ArrayList<>();

        public ScopedCollector(PathElement path, Logger logger) {
            this.path = path;
            this.logger = logger;
        }

        @Override
        public void close() {
            // Nothing here adds problems, so this never logs, unlike the game's collector.
            if (!problems.isEmpty()) logger.warn("[{}] problems: {}", path.get(), problems);
        }
    }
}
