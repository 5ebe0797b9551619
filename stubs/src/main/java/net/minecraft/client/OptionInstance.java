// Stand-in for the game's option value (not part of the mod): a plain holder.
package net.minecraft.client;

/**
 * Read-only here; the game's OptionInstance also has set.
 */
public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
