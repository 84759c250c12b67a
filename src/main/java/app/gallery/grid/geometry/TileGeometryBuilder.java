/*
 * Fills a TileGeometry with a grid of textured quads that covers the camera with room to scroll.
 * build fits one tile of the texture aspect to the camera and keeps 3 tiles across the axis that
 * tile fills. Along the other axis it places a central tile with equal counts on each side. It
 * then writes four vertices and six indices per tile and stores the used counts. Each vertex goes
 * to MathUtils.transform with textureCoordSpace, and the used ranges are handed to the geometry.
 * The viewport and tileCount fields are overwritten on every call.
 */
package app.gallery.grid.geometry;

import app.util.MathUtils;

import app.render.batch.Paintable;

import ui.scene.Camera;

import com.evdenor.corelibrary.common.Rectangle;

public class TileGeometryBuilder implements Paintable {
    public final Rectangle viewport = new Rectangle();

    public final int[] tileCount = new int[2];

    public Rectangle build(
            final TileGeometry geometry,
            final Camera viewProjectionParameters,
            final float textureAspect,
            final float[][] textureCoordSpace) {
        if (geometry == null) {
            throw new IllegalArgumentException("geometry cannot be null.");
        }

        if (viewProjectionParameters == null) {
            throw new IllegalArgumentException("viewProjectionParameters cannot be null.");
        }

        if (textureAspect <= 0) {
            throw new IllegalArgumentException("textureAspect cannot be <= 0.");
        }

        if (textureCoordSpace == null) {
            throw new IllegalArgumentException("textureCoordSpace cannot be null.");
        }

        /*
         * Define viewport boundaries based on camera properties and texture aspect ratio.
         */
        final boolean displayAlongShorterSide;
        // A texture wider than the camera's right/top ratio takes the full camera width and a
        // shorter height; otherwise it takes the full height. For example, viewport.width() 4 and
        // textureAspect 4 give a height of 1, so top is 0.5 and bottom -0.5.
        if (textureAspect > (viewProjectionParameters.right / viewProjectionParameters.top)) {
            displayAlongShorterSide = true;
            viewport.left = viewProjectionParameters.left;
            viewport.right = viewProjectionParameters.right;

            final float height = viewport.width() / textureAspect;
            viewport.top = height / 2f;
            viewport.bottom = -viewport.top;
        } else {
            displayAlongShorterSide = false;
            viewport.top = viewProjectionParameters.top;
            viewport.bottom = viewProjectionParameters.bottom;

            final float width = viewport.height() * textureAspect;
            // The width is centred on zero rather than copied from the camera's left and right.
            viewport.left = -(width / 2f);
            viewport.right = -viewport.left;
        }

        /*
         * Calculates number of tiles the geometry must have to allow scrolling.
         */
        if (displayAlongShorterSide) {
            /*
             * Limits geometry to 3 tiles in horizontal direction.
             */
            tileCount[0] = 3;

            final float spanY = (viewProjectionParameters.top - viewProjectionParameters.bottom) * 1.5f;

            /*
             * Number of tiles required on each side of the central tile.
             */
            final int requiredTilesUp = (int) (Math.ceil((spanY - (viewport.height() / 2f)) / viewport.height()));

            final int requiredTilesDown = requiredTilesUp;

            // The extra 1 is the central tile, so the count is always odd.
            tileCount[1] = requiredTilesUp + requiredTilesDown + 1;
        } else {
            /*
             * Limits geometry to 3 tiles in vertical direction.
             */
            tileCount[1] = 3;

            final float spanX = (viewProjectionParameters.right - viewProjectionParameters.left) * 1.5f;

            // The same rule applies horizontally: width 2 inside a camera 4 wide gives spanX 6 and
            // ceil((6 - 1) / 2) = 3 per side, giving 7 columns.
            final int requiredTilesRight = (int) (Math.ceil((spanX - (viewport.width() / 2f)) / viewport.width()));
            final int requiredTilesLeft = requiredTilesRight;
            tileCount[0] = requiredTilesRight + requiredTilesLeft + 1;
        }

        final float width = viewport.width();
        final float height = viewport.height();
        final float totalWidth = width * tileCount[0];
        final float totalHeight = height * tileCount[1];

        /*
         * x and y position in view-space of the top-left corner of the tile grid.
         */
        final float viewX = -(totalWidth / 2f);
        // The grid is centred on zero; for example, 3 columns of width 4 put its left edge at -6.
        final float viewY = totalHeight / 2f;

        final float[] vertices = geometry.vertices;
        final short[] indices = geometry.indices;

        float x;
        float y;
        int offset = 0;

        for (int row = 0; row < tileCount[1]; row += 1) {
            for (int col = 0; col < tileCount[0]; col += 1) {
                // Tiles are numbered row by row, and each owns 4 consecutive vertices and 6
                // consecutive indices, so tile 5 uses vertices 20–23 and indices 30–35.
                final int tileIndex = row * tileCount[0] + col;
                final int vertexIndex = tileIndex * 4;
                final int wordIndex = tileIndex * 6;

                x = viewX + (col * width);
                y = viewY - (row * height);

                /*
                 * 0---1
                 * | / |
                 * 2---3
                 */

                /* Top left triangle. */
                indices[wordIndex] = (short) vertexIndex;
                // Both triangles share the 2–1 diagonal and wind counter-clockwise, because y
                // points up here.
                indices[wordIndex + 1] = (short) (vertexIndex + 2);
                indices[wordIndex + 2] = (short) (vertexIndex + 1);
                /* Bottom right triangle. */
                indices[wordIndex + 3] = (short) (vertexIndex + 2);
                indices[wordIndex + 4] = (short) (vertexIndex + 3);
                indices[wordIndex + 5] = (short) (vertexIndex + 1);

                /*
                 * Write the four corner vertices of the tile.
                 */
                offset = vertexIndex * 5;
                /* 0 top-left corner: position */
                writeVertex(vertices, offset, x, y, 0f, 0f);
                /* 1 top-right corner: position */
                writeVertex(vertices, offset + 5, x + width, y, 1f, 0f);
                /* 2 bottom-left corner: position */
                writeVertex(vertices, offset + 10, x, y - height, 0f, 1f);
                /* 3 bottom-right corner: position */
                writeVertex(vertices, offset + 15, x + width, y - height, 1f, 1f);
            }
        }

        // The counts cover only the tiles written above; a 3 by 7 grid uses 84 vertices and 126
        // indices.
        final int vertexCount = tileCount[0] * tileCount[1] * 4;
        final int indexCount = tileCount[0] * tileCount[1] * 6;
        setVertexAndIndexCount(geometry, vertexCount, indexCount);

        for (int vertex = 0; vertex < geometry.vertexCount; vertex += 1) {
            // Only the first vertexCount records, the ones just written, are passed on, each
            // starting at vertex * 5.
            MathUtils.transform(geometry.vertices, vertex * 5, 3, textureCoordSpace);
        }

        // The lengths cap what is handed on at vertexCount * 5 floats and indexCount shorts,
        // leaving out anything beyond them in the arrays.
        geometry.vertexGeometry.setVertices(geometry.vertices, geometry.vertexCount * 5);
        geometry.setIndices(geometry.indices, geometry.indexCount);

        // The returned rectangle is the shared viewport field, so a caller that keeps it sees it
        // change on the next build.
        return viewport;
    }

    /**
     * Writes one vertex as x, y, a fixed z of -1, u and v. A tile's four corners therefore sit at
     * offset, +5, +10 and +15, and v runs from 0 on the top edge to 1 on the bottom.
     */
    public final void writeVertex(
            final float[] array,
            final int offset,
            final float x,
            final float y,
            final float u,
            final float v) {
        array[offset] = x;
        array[offset + 1] = y;
        /* Z coordinate - all vertices at -1. */
        array[offset + 2] = -1f;
        array[offset + 3] = u;
        array[offset + 4] = v;
    }

    /**
     * Checks that each count is positive and within the TileGeometry capacity, throwing before
     * either field changes, then stores both counts.
     */
    private void setVertexAndIndexCount(
            final TileGeometry tileGeometry,
            final int vertexCount,
            final int indexCount) {
        if (vertexCount <= 0) {
            throw new IllegalArgumentException("vertexCount has to be > 0.");
        }

        if (indexCount <= 0) {
            throw new IllegalArgumentException("indexCount has to be > 0.");
        }

        if (vertexCount > TileGeometry.MAX_VERTEX_COUNT) {
            throw new IllegalArgumentException("vertexCount is bigger than geometry capacity.");
        }

        if (indexCount > TileGeometry.MAX_INDEX_COUNT) {
            throw new IllegalArgumentException("indexCount is bigger than geometry capacity.");
        }

        tileGeometry.vertexCount = vertexCount;
        tileGeometry.indexCount = indexCount;
    }
}
