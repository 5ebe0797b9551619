// Stand-in for the game's buffer source (not part of the mod): only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.rendertype.RenderType;
import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Stand-in: no GL; every vertex given to a buffer is recorded with its render type. */
    class BufferSource implements MultiBufferSource {
        /** Every vertex drawn into this source, with its render type and colour. */
        public final List<Vertex> vertices = new ArrayList<>();
        /** Strings drawn into this source (text in the world, e.g. name plates). */
        public final List<String> texts = new ArrayList<>();
        /** Where each of {@link #texts} starts and ends (its left and right edge on its first line). */
        public final List<Vector3f[]> textEnds = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Each call returns a fresh consumer that appends to the shared vertex list; the game
            // hands back one reused buffer per render type.
            return new VertexConsumer() {
                private Vertex last;

                @Override
                public VertexConsumer addVertex(float x, float y, float z) {
                    last = new Vertex(type, x, y, z);
                    vertices.add(last);
                    return this;
                }

                @Override
                public VertexConsumer setColor(int r, int g, int b, int a) {
                    if (last != null) last.argb = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF;
                    return this;
                }
            };
        }

        /**
         * Nothing is drawn or cleared here, unlike the game, which flushes and resets the batch;
         * recorded vertices stay in the list.
         */
        public void endBatch(RenderType type) {
        }

        public void endBatch() {
        }

        /** Number of vertices drawn with the given render type. */
        public int count(RenderType type) {
            int n = 0;
            for (Vertex v : vertices) if (v.type.equals(type)) n++;
            return n;
        }
    }

    final class Vertex {
        public final RenderType type;
        public final float x, y, z;
        public int argb = -1;

        Vertex(RenderType type, float x, float y, float z) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
