package app.render.batch;

import app.device.AbstractDeviceInfo;
import app.device.DeviceInfo;
import ui.scene.Camera;
import ads.loader.Dimensions;
import shared.math.Interpolator;
import app.util.MathUtils;
import com.evdenor.corelibrary.common.Rectangle;

/**
 * Builds field geometry used in rendering.
 */
public class FieldGeometryBuilder implements GeometryBuilder {
    /**
     * Upper bound on points per field in buildPoints; the count actually used is the smaller of
     * this and what the point array can hold for the current number of fields.
     */
    private static final int MAX_POINTS_PER_FIELD_COUNT = 25;

    /**
     * Read once in the constructor for the screen area, and again in buildLayout for the display
     * density, where it is cast to AbstractDeviceInfo, so buildLayout throws ClassCastException
     * for any other DeviceInfo.
     */
    public final DeviceInfo deviceInfoProvider;
    /**
     * Upper field count used by computeFieldSize; it is computed once here and is final.
     */
    public final int maxFieldsCount;
    /**
     * Only buildLayout uses it, for the per-type vertex and index counts and for filling each
     * cell.
     */
    public final MirrorMeshBuilder mirrorMeshBuilder = new MirrorMeshBuilder();

    /**
     * Two-float scratch pad: computeFieldSize writes width and height here, computeOrigin and
     * computeFieldPosition write x and y, and computeOrigin returns this very array, so callers
     * copy the values out before the next call.
     */
    public final float[] scratchCoords = new float[] {0.0f, 0.0f};
    /**
     * Returned by computeFieldCounts as the horizontal count then the vertical count; every call
     * reuses the same array.
     */
    public final int[] scratchCounts = new int[] {0, 0};
    /**
     * Filled and returned by buildLayout; every call changes this one instance instead of making a
     * new one.
     */
    public final GridSpec layout = new GridSpec();
    /**
     * Grid extent computed by buildMesh and returned from it; a later buildMesh call overwrites
     * what an earlier caller still holds.
     */
    public final Rectangle bounds = new Rectangle();

    /**
     * Device info provider is used to calculate fields count and density.
     *
     * @param deviceInfoProvider Used to calculate fields count and density.
     */
    public FieldGeometryBuilder(DeviceInfo deviceInfoProvider) {
        // Checked first because the next statements read the provider's size right away.
        if (deviceInfoProvider == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }
        this.deviceInfoProvider = deviceInfoProvider;

        Dimensions d = this.deviceInfoProvider.getOrientedSize();
        // Screen area divided by 35 with integer division, capped at 5000. Example: 1080 × 1920 =
        // 2073600, and / 35 = 59245, so the cap gives 5000; a 100 × 200 size gives 20000 / 35 =
        // 571. The product is an int, so an area above Integer.MAX_VALUE wraps before the
        // division.
        maxFieldsCount = Math.min((d.height * d.width) / 35, 5000);
    }

    /**
     * Get fields count for direction.
     *
     * @param oppositeFieldsCount Fields count in opposite direction.
     * @param oppositeSize        Size in opposite direction (eg. width if direction = height).
     * @param origSize            Orig size (eg. height if direction = height).
     * @param maxCount            Max count allowed in direction.
     * @return Computed fields count.
     */
    public final int computeFieldCount(int oppositeFieldsCount, int oppositeSize, int origSize, int maxCount) {
        int fields;
        // A zero opposite size has no side length to divide by, so one field is used.
        if (oppositeSize == 0) {
            fields = 1;
        } else {
            // oppositeSize / oppositeFieldsCount is integer division done before the float
            // conversion, so the side is truncated: 1080 / 8 = 135, but 100 / 3 = 33. A zero
            // oppositeFieldsCount throws ArithmeticException here, and a count above oppositeSize
            // gives a side of 0.
            float fieldSideSize = oppositeSize / oppositeFieldsCount;
            // Counts how many such sides fit along this axis, truncates, then clamps to
            // 1..maxCount. Example: side 135 and origSize 1920 give 14.22, so 14 fields; with
            // maxCount 45, a ratio of 60 becomes 45. When a positive origSize is divided by a side
            // of 0, the float division gives infinity, which the int cast turns into
            // Integer.MAX_VALUE before the clamp.
            fields = (int) MathUtils.clamp((int) (origSize / fieldSideSize), 1.0f, maxCount);
        }
        return fields;
    }

    /**
     * Fills geometry.points with a grid of fields covering the texture, pointsCountPerField points
     * per field at 5 floats each (3 position, 2 texture coordinates), then maps the texture
     * coordinates into the image and returns the points per field, not the total.
     */
    @Override
    public int buildPoints(PointGeometry geometry, RenderState renderState, float depth) {
        if (geometry == null) {
            throw new IllegalArgumentException("geometry cannot be null.");
        }
        if (renderState == null) {
            throw new IllegalArgumentException("geometryBuildInfo cannot be null.");
        }

        // Update field size.
        computeFieldSize(renderState.texture, renderState.zoom, scratchCoords, depth);
        // Copied out at once because computeOrigin, called next, overwrites scratchCoords with the
        // origin.
        final float fieldWidth = scratchCoords[0];
        final float fieldHeight = scratchCoords[1];

        // Compute top left origin position (first field should be located at this position).
        float[] firstFieldPosition = computeOrigin(renderState, fieldWidth, fieldHeight);
        // firstFieldPosition is scratchCoords itself, so it is read before computeFieldPosition
        // reuses the array below.
        final float screenPositionX = firstFieldPosition[0];
        final float screenPositionY = firstFieldPosition[1];

        // Compute fields count (divide orig size by field size).
        int[] fieldsCounts = computeFieldCounts(renderState, fieldWidth, fieldHeight, screenPositionX, screenPositionY);
        // These come from the shared scratchCounts array and are copied to locals for the same
        // reason.
        final int horizontalFieldsCount = fieldsCounts[0];
        final int verticalFieldsCount = fieldsCounts[1];

        // Compute points count per field.
        final int fieldsCount = horizontalFieldsCount * verticalFieldsCount;
        // Point capacity (float length / 5) split evenly over all fields and truncated. Example:
        // 50625 floats hold 10125 points; 400 fields then get 25 each, and 2000 fields get 5 each.
        final int maxPointsPerField = geometry.points.length / (3 + 2) / fieldsCount;
        final int pointsCountPerField = Math.min(MAX_POINTS_PER_FIELD_COUNT, maxPointsPerField);
        // When there are more fields than point slots the share is 0, and the method stops instead
        // of writing empty fields.
        if (pointsCountPerField <= 0) {
            throw new IllegalStateException("Points per field count error.");
        }
        // Total number of points written. It fits the capacity because each field gets no more
        // than its even share.
        final int fieldsPointsCount = pointsCountPerField * fieldsCount;

        // Fill mesh with geometry.
        float[] points = geometry.points;
        // The default case places pointsCountPerField points on a rows × columns sub-grid shaped
        // like the field: rows = ceil(sqrt(n / aspect)), columns = ceil(sqrt(n / aspect) ×
        // aspect). Example: n 25 with aspect 1 gives 5 × 5; n 25 with aspect 2 gives sqrt(12.5) =
        // 3.54, so 4 rows and ceil(7.07) = 8 columns, which is 32 cells for 25 points.
        final float fieldAspect = fieldWidth / fieldHeight;
        final double fieldPointSqrt = Math.sqrt(pointsCountPerField / fieldAspect);
        final int fieldPointRowCount = (int) Math.ceil(fieldPointSqrt);
        final int fieldPointColumnCount = (int) Math.ceil(fieldPointSqrt * fieldAspect);
        Camera texture = renderState.texture;
        // The texture extents feed writePoint, which turns screen positions into 0..1 texture
        // coordinates.
        final float textureWidth = texture.right - texture.left;
        final float textureHeight = texture.top - texture.bottom;
        int pointsOffset = 0;
        // Index (0,0) puts the first field exactly at the origin; the loops then step by whole
        // field sizes instead of calling this for each field.
        computeFieldPosition(0, 0, fieldWidth, fieldHeight, screenPositionX, screenPositionY, scratchCoords);
        float firstFieldX = scratchCoords[0];
        float firstFieldY = scratchCoords[1];
        float fieldX = firstFieldX;
        float fieldY = firstFieldY;
        int pointsIndex;
        int i;
        // Rows go from top to bottom: fieldY falls by fieldHeight on each row, while fieldX
        // restarts at the left edge.
        for (int verticalIndex = 0; verticalIndex < verticalFieldsCount; verticalIndex++) {
            fieldX = firstFieldX;

            for (int horizontalIndex = 0; horizontalIndex < horizontalFieldsCount; horizontalIndex++) {
                final int pointRowSize = 3 + 2;
                // Each field owns a block of pointsCountPerField × 5 floats in row-major order.
                // The block start is computed from the indices rather than accumulated, so it does
                // not depend on how the case below fills the block.
                pointsOffset = (verticalIndex * horizontalFieldsCount + horizontalIndex) * pointRowSize * pointsCountPerField;
                // This local is renderState.bounds, the target range for texture coordinates;
                // inside the loop it hides the builder's own bounds field.
                Rectangle bounds = renderState.bounds;
                float fieldCenterX = fieldX + (fieldWidth / 2.0f);
                float fieldCenterY = fieldY - (fieldHeight / 2.0f);

                // Counts 1 to 5 use fixed patterns. Any other count (6 to 25, since it is positive
                // and capped) goes to the default branch, which Java selects by value even though
                // it is written first.
                switch (pointsCountPerField) {
                    default:
                        if (fieldPointRowCount * fieldPointColumnCount < pointsCountPerField) {
                            throw new IllegalStateException("Points filling error.");
                        }
                        // Sub-grid cell size. writeFieldPoint receives these values in its width
                        // and height parameters and puts each point at the centre of its cell.
                        final float pointSpacingX = fieldWidth / fieldPointColumnCount;
                        final float pointSpacingY = fieldHeight / fieldPointRowCount;
                        i = 0;
                        pointsIndex = 0;
                        // Fill even rows and columns first, then the odd ones, until the field is full.
                        int x;
                        int y;
                        // The four passes cover (even row, even column), (even row, odd column),
                        // (odd row, even column) and (odd row, odd column), so when n is below the
                        // cell count the points spread over the field. Example: n 6 on a 3 × 3
                        // sub-grid first writes the four corners (rows 0 and 2 × columns 0 and 2),
                        // then the middle cells of rows 0 and 2; the centre cell gets no point.
                        for (x = 0; x < fieldPointRowCount; ) {
                            for (y = 0; y < fieldPointColumnCount; ) {
                                // The inner break only leaves the column loop. The check after it
                                // leaves the row loop, and each later pass starts with the same
                                // test, so nothing more is written once i reaches n.
                                if (i >= pointsCountPerField) {
                                    break;
                                }
                                // Here x is the row index and y is the column index, so y is
                                // passed as horizontalIndex and x as verticalIndex.
                                writeFieldPoint(
                                        points,
                                        pointsOffset,
                                        fieldX,
                                        fieldY,
                                        pointSpacingX,
                                        pointSpacingY,
                                        y,
                                        x,
                                        pointsIndex,
                                        textureWidth,
                                        textureHeight,
                                        fieldCenterX,
                                        fieldCenterY,
                                        bounds);
                                // Steps of 2 keep this pass on one column parity; the other parity
                                // belongs to another pass.
                                y += 2;
                                // pointsIndex picks the slot inside the field's block, and i is
                                // counted against n; both rise together.
                                pointsIndex++;
                                i++;
                            }
                            if (i >= pointsCountPerField) {
                                break;
                            }
                            x += 2;
                        }

                        for (x = 0; x < fieldPointRowCount; ) {
                            for (y = 1; y < fieldPointColumnCount; ) {
                                if (i >= pointsCountPerField) {
                                    break;
                                }
                                writeFieldPoint(
                                        points,
                                        pointsOffset,
                                        fieldX,
                                        fieldY,
                                        pointSpacingX,
                                        pointSpacingY,
                                        y,
                                        x,
                                        pointsIndex,
                                        textureWidth,
                                        textureHeight,
                                        fieldCenterX,
                                        fieldCenterY,
                                        bounds);
                                y += 2;
                                pointsIndex++;
                                i++;
                            }
                            if (i >= pointsCountPerField) {
                                break;
                            }
                            x += 2;
                        }
                        for (x = 1; x < fieldPointRowCount; ) {
                            for (y = 0; y < fieldPointColumnCount; ) {
                                if (i >= pointsCountPerField) {
                                    break;
                                }
                                writeFieldPoint(
                                        points,
                                        pointsOffset,
                                        fieldX,
                                        fieldY,
                                        pointSpacingX,
                                        pointSpacingY,
                                        y,
                                        x,
                                        pointsIndex,
                                        textureWidth,
                                        textureHeight,
                                        fieldCenterX,
                                        fieldCenterY,
                                        bounds);
                                y += 2;
                                pointsIndex++;
                                i++;
                            }
                            if (i >= pointsCountPerField) {
                                break;
                            }
                            x += 2;
                        }
                        for (x = 1; x < fieldPointRowCount; ) {
                            for (y = 1; y < fieldPointColumnCount; ) {
                                if (i >= pointsCountPerField) {
                                    break;
                                }
                                writeFieldPoint(
                                        points,
                                        pointsOffset,
                                        fieldX,
                                        fieldY,
                                        pointSpacingX,
                                        pointSpacingY,
                                        y,
                                        x,
                                        pointsIndex,
                                        textureWidth,
                                        textureHeight,
                                        fieldCenterX,
                                        fieldCenterY,
                                        bounds);
                                y += 2;
                                pointsIndex++;
                                i++;
                            }
                            if (i >= pointsCountPerField) {
                                break;
                            }
                            x += 2;
                        }
                        // The cells number at least n and the four passes together visit all of
                        // them, so exactly n slots are filled in this branch.
                        break;
                    // writeFieldCell fills slots 0 to 3 with its four quarter points, and the
                    // centre goes into slot 4.
                    case 5:
                        writeFieldCell(points, pointsOffset, fieldX, fieldY, textureWidth, textureHeight, fieldWidth, fieldHeight,
                                fieldCenterX, fieldCenterY, bounds);
                        writePoint(points, pointsOffset + pointRowSize * 4, fieldCenterX, fieldCenterY, textureWidth, textureHeight,
                                fieldCenterX, fieldCenterY, bounds);
                        break;
                    // Points at a quarter and three quarters of the width and height, in slots 0
                    // to 3.
                    case 4:
                        writeFieldCell(points, pointsOffset, fieldX, fieldY, textureWidth, textureHeight, fieldWidth, fieldHeight,
                                fieldCenterX, fieldCenterY, bounds);
                        break;
                    // A triangle: one point at the horizontal centre a quarter of the way down,
                    // and two points three quarters down, at a quarter and three quarters across.
                    case 3:
                        writePoint(
                                points,
                                pointsOffset,
                                fieldCenterX,
                                fieldY - (fieldHeight / 4.0f),
                                textureWidth,
                                textureHeight,
                                fieldCenterX,
                                fieldCenterY,
                                bounds);
                        writePoint(
                                points,
                                pointsOffset + pointRowSize,
                                fieldX + (fieldWidth / 4.0f),
                                fieldY - ((fieldHeight / 4.0f) * 3),
                                textureWidth,
                                textureHeight,
                                fieldCenterX,
                                fieldCenterY,
                                bounds);
                        writePoint(
                                points,
                                pointsOffset + pointRowSize * 2,
                                fieldX + ((fieldWidth / 4.0f) * 3),
                                fieldY - ((fieldHeight / 4.0f) * 3),
                                textureWidth,
                                textureHeight,
                                fieldCenterX,
                                fieldCenterY,
                                bounds);
                        break;
                    // Two points at half height, a quarter and three quarters across.
                    case 2:
                        writePoint(
                                points,
                                pointsOffset,
                                fieldX + (fieldWidth / 4.0f),
                                fieldY - (fieldHeight / 2.0f),
                                textureWidth,
                                textureHeight,
                                fieldCenterX,
                                fieldCenterY,
                                bounds);
                        writePoint(
                                points,
                                pointsOffset + pointRowSize,
                                fieldX + ((fieldWidth / 4.0f) * 3),
                                fieldY - (fieldHeight / 2.0f),
                                textureWidth,
                                textureHeight,
                                fieldCenterX,
                                fieldCenterY,
                                bounds);
                        break;
                    // A single point at the field centre.
                    case 1:
                        writePoint(
                                points,
                                pointsOffset,
                                fieldCenterX,
                                fieldCenterY,
                                textureWidth,
                                textureHeight,
                                fieldCenterX,
                                fieldCenterY,
                                bounds);
                        break;
                }
                // Fields are laid edge to edge with no gap.
                fieldX += fieldWidth;
            }
            fieldY -= fieldHeight;
        }

        float[][] positions = renderState.positions;
        final int pointsCount = fieldsPointsCount;
        if (pointsCount <= 0) {
            throw new IllegalArgumentException("pointsCount has to be > 0.");
        }
        if (pointsCount > geometry.points.length / (3 + 2)) {
            throw new IllegalArgumentException("pointsCount is bigger than geometry point capacity.");
        }
        // Only the points actually written are counted, so the part of the array beyond pointCount
        // × 5 floats is not passed on below.
        geometry.pointCount = pointsCount;

        // Map the texture coordinates of each point into its own image.
        for (i = 0; i < geometry.pointCount; i++) {
            // The 2 floats after the position go through renderState.positions, this image's
            // frame in its texture. Positions stay as the grid placed them.
            MathUtils.transform(geometry.points, i * (3 + 2), 3, positions);
        }
        // Hands over the written prefix, pointCount × 5 floats, after its texture coordinates have
        // been transformed.
        geometry.setVertices(geometry.points, geometry.pointCount * (3 + 2));

        // The per-field count lets callers split the points back into fields; the total is in
        // geometry.pointCount.
        return pointsCountPerField;
    }

    /**
     * Sets the field width and height in fieldSize; in both branches width / height equals zoom.
     * The count along the fixed axis is sqrt(min + (max - min) × (1 - depth)), truncated, where
     * min is maxFieldsCount / 4, so depth 0 gives the most fields and depth 1 the fewest. Example:
     * maxFieldsCount 5000 gives min 1250; depth 0 → sqrt(5000) = 70, depth 0.5 → sqrt(3125) = 55,
     * depth 1 → sqrt(1250) = 35.
     */
    @Override
    public void computeFieldSize(Camera camera, float zoom, float[] fieldSize, float depth) {
        // A depth outside 0..1 would push the count outside min..max, so it is rejected.
        if (depth < 0.f || depth > 1.f) {
            throw new IllegalArgumentException("depth has to be from <0,1>");
        }
        // Compute aspect of the texture.
        float aspect = camera.right / camera.top;

        // Calculate fields count (from depth).
        int minFieldsCount = maxFieldsCount / 4;
        int size = (int) Math.sqrt(minFieldsCount + (maxFieldsCount - minFieldsCount) * (1.f - depth));

        // The texture ratio here is right / top, not the extents' width / height. When zoom is
        // larger, the texture height is divided into size rows and the width follows from zoom;
        // otherwise the texture width is divided into size columns. Example: top - bottom 2, size
        // 35 and zoom 2 give height 0.0571 and width 0.1143.
        if (zoom > aspect) {
            // Field is landscape.
            fieldSize[1] = (camera.top - camera.bottom) / size;
            fieldSize[0] = fieldSize[1] * zoom;
        } else {
            // Field is portrait.
            fieldSize[0] = (camera.right - camera.left) / size;
            fieldSize[1] = fieldSize[0] / zoom;
        }
    }

    /**
     * Compute origin (top left) position from info given.
     *
     * @param renderState Render state.
     * @param fieldWidth  Field width in screen space.
     * @param fieldHeight Field height in screen space.
     * @return Origin position (also saved to scratch pad).
     */
    public final float[] computeOrigin(RenderState renderState, float fieldWidth, float fieldHeight) {
        // Top left horizontal (left is 0, right is 1).
        // Top left vertical (bottom is 0, top is 1).
        float[] offset = renderState.offset;

        // Compute top left origin position (first field should be located at this position).
        float screenPositionX = -fieldWidth * offset[0];
        // The starting field is placed relative to (0,0): x = -fieldWidth × offset[0], top y =
        // fieldHeight × (1 - offset[1]). Example: a 0.1 × 0.1 field with offset (0.5, 0.5) gives
        // (-0.05, 0.05).
        float screenPositionY = fieldHeight * (1.0f - offset[1]);

        // Move position to align fields to 0,0.
        int horizontalFieldIndex = (int) ((screenPositionX - renderState.texture.left) / fieldWidth);
        // The number of whole fields between the starting x and texture.left, truncated, moves the
        // origin left by that many fields, so it lands inside the texture within one field of the
        // left edge. Example: left -1 gives (-0.05 + 1) / 0.1 = 9.5, so 9, and x = -0.05 - 0.9 =
        // -0.95. If less than one whole field fits left of the starting x, the index is 0 or
        // negative and the method throws.
        if (horizontalFieldIndex <= 0) {
            throw new IllegalStateException("Horizontal fields count error.");
        }
        screenPositionX -= horizontalFieldIndex * fieldWidth;

        // Same snapping upward, using the whole fields between the starting top and texture.top.
        // Example: top 1 gives (1 - 0.05) / 0.1 = 9.5, so 9, and y = 0.05 + 0.9 = 0.95.
        int verticalFieldIndex = (int) ((renderState.texture.top - screenPositionY) / fieldHeight);
        if (verticalFieldIndex <= 0) {
            throw new IllegalStateException("Vertical fields count error.");
        }
        screenPositionY += verticalFieldIndex * fieldHeight;

        // The result is written into the shared scratch pad and returned as that array, so it
        // changes with the next call that uses scratchCoords.
        scratchCoords[0] = screenPositionX;
        scratchCoords[1] = screenPositionY;

        return scratchCoords;
    }

    /**
     * Compute fields count in both dimensions.
     *
     * @param renderState     Render state.
     * @param fieldWidth      Field width.
     * @param fieldHeight     Field height.
     * @param screenPositionX Screen position x (origin).
     * @param screenPositionY Screen position y (origin).
     * @return Counts in both dimensions (also saved to scratch pad).
     */
    public final int[] computeFieldCounts(RenderState renderState, float fieldWidth, float fieldHeight, float screenPositionX, float screenPositionY) {
        // Counts the whole fields from the origin to the right edge, truncated, so a partial field
        // at the far side is left out. Example: origin -0.95, right 1 and width 0.1 give 19.5, so
        // 19 fields ending at 0.95.
        scratchCounts[0] = (int) ((renderState.texture.right - screenPositionX) / fieldWidth);
        if (scratchCounts[0] <= 0) {
            throw new IllegalStateException("Horizontal fields count error.");
        }
        // Same count downward from the origin to texture.bottom; a count below 1 throws here, as
        // it does for the horizontal count.
        scratchCounts[1] = (int) ((screenPositionY - renderState.texture.bottom) / fieldHeight);
        if (scratchCounts[1] <= 0) {
            throw new IllegalStateException("Vertical fields count error.");
        }

        // The shared array is returned, so the caller copies both counts before the next call.
        return scratchCounts;
    }

    /**
     * Compute field position for given indices.
     *
     * @param horizontalIndex Horizontal index.
     * @param verticalIndex   Vertical index.
     * @param fieldWidth      Field width.
     * @param fieldHeight     Field height.
     * @param screenPositionX Screen position x (origin).
     * @param screenPositionY Screen position y (origin).
     * @param outPosition     Resulting position.
     */
    public final void computeFieldPosition(int horizontalIndex,
                                      int verticalIndex,
                                      float fieldWidth,
                                      float fieldHeight,
                                      float screenPositionX,
                                      float screenPositionY,
                                      float[] outPosition) {
        // Top-left corner of a field: x grows to the right with the column index, and y falls with
        // the row index.
        outPosition[0] = horizontalIndex * fieldWidth + screenPositionX;
        outPosition[1] = screenPositionY - verticalIndex * fieldHeight;
    }

    /**
     * {@inheritDoc}
     */
    public Rectangle buildMesh(
            ColoredSpriteBatch geometry,
            RenderState renderState,
            float depth) {
        // Validate params.
        if (geometry == null) {
            throw new IllegalArgumentException("geometry cannot be null.");
        }
        if (renderState == null) {
            throw new IllegalArgumentException("geometryBuildInfo cannot be null.");
        }

        // The texture extents turn field centres into 0..1 texture coordinates below.
        final float textureWidth = renderState.texture.right - renderState.texture.left;
        final float textureHeight = renderState.texture.top - renderState.texture.bottom;

        // Update field size.
        computeFieldSize(renderState.texture, renderState.zoom, scratchCoords, depth);
        // Copied before computeOrigin overwrites scratchCoords, as in buildPoints.
        final float fieldWidth = scratchCoords[0];
        final float fieldHeight = scratchCoords[1];

        // Compute top left origin position (first field should be located at this position).
        float[] firstFieldPosition = computeOrigin(renderState, fieldWidth, fieldHeight);
        final float screenPositionX = firstFieldPosition[0];
        final float screenPositionY = firstFieldPosition[1];

        // Compute fields count (divide orig size by field size).
        int[] fieldsCounts = computeFieldCounts(renderState, fieldWidth, fieldHeight, screenPositionX, screenPositionY);
        final int horizontalFieldsCount = fieldsCounts[0];
        final int verticalFieldsCount = fieldsCounts[1];

        // Save field characteristics.
        final int fieldsCount = horizontalFieldsCount * verticalFieldsCount;
        // Each field is one quad: 4 vertices of 7 floats (3 position, 2 corner flags, 2 texture
        // centre) and 6 indices for two triangles.
        final int verticesPerField = 4;
        final int indicesPerField = 6;

        float[] vertices = geometry.vertices;
        short[] indices = geometry.indices;

        // Fill mesh with geometry.
        computeFieldPosition(0, 0, fieldWidth, fieldHeight, screenPositionX, screenPositionY, scratchCoords);
        float firstFieldX = scratchCoords[0];
        float firstFieldY = scratchCoords[1];
        float fieldX = firstFieldX;
        float fieldY = firstFieldY;
        int verticesOffset = 0;
        int indicesOffset;
        // The builder's own bounds field receives the exact extent of the grid. Example: origin
        // (-0.95, 0.95) with 19 × 19 fields of 0.1 gives right 0.95 and bottom -0.95.
        bounds.left = firstFieldX;
        bounds.top = firstFieldY;
        bounds.right = bounds.left + horizontalFieldsCount * fieldWidth;
        bounds.bottom = bounds.top - verticalFieldsCount * fieldHeight;
        for (int verticalIndex = 0; verticalIndex < verticalFieldsCount; verticalIndex++) {
            fieldX = firstFieldX;

            for (int horizontalIndex = 0; horizontalIndex < horizontalFieldsCount; horizontalIndex++) {
                // Offsets come from the field's row-major index, so field k starts at k × 28
                // vertex floats and k × 6 indices.
                verticesOffset = (verticalIndex * horizontalFieldsCount + horizontalIndex) * verticesPerField * (3 + 2 + 2);
                indicesOffset = (verticalIndex * horizontalFieldsCount + horizontalIndex) * indicesPerField;

                // Create triangles (two per field).
                int firstVertex = verticesPerField * (verticalIndex * horizontalFieldsCount
                        + horizontalIndex);
                // Vertices are written top-left, top-right, bottom-left, bottom-right, so the
                // triangles are (0, 2, 1) and (1, 2, 3) and share the diagonal 1-2. The short cast
                // holds vertex numbers up to 32767, which covers at most 8192 fields; beyond that
                // the values wrap.
                indices[indicesOffset] = (short) firstVertex;
                indices[indicesOffset + 1] = (short) (firstVertex + 2);
                indices[indicesOffset + 2] = (short) (firstVertex + 1);
                indices[indicesOffset + 3] = (short) (firstVertex + 1);
                indices[indicesOffset + 4] = (short) (firstVertex + 2);
                indices[indicesOffset + 5] = (short) (firstVertex + 3);

                // The field centre x becomes a fraction of a texture spanning -width/2..width/2:
                // (width/2 + centre) / width. For example, width 2 and centre 0.5 give 0.75. That
                // fraction is then passed to Interpolator.interpolate with the edges of
                // renderState.clipRect. All four vertices of a field get the same value.
                float unitTexCoordLeft = Interpolator.interpolate(
                        renderState.clipRect.right
                        , renderState.clipRect.left
                        , (textureWidth / 2.0f + (fieldWidth / 2.0f + fieldX)) / textureWidth
                        , renderState.clipRect.left
                );
                // Same for the centre y, (height/2 + centre) / height, with no 1 - v flip, unlike
                // writePoint; it is passed to Interpolator.interpolate with clipRect's top and
                // bottom.
                float unitTexCoordTop = Interpolator.interpolate(
                        renderState.clipRect.top
                        , renderState.clipRect.bottom
                        , (textureHeight / 2.0f + (fieldY - fieldHeight / 2.0f)) / textureHeight
                        , renderState.clipRect.bottom
                );

                // Corner flags of 0 or 1 mark each vertex's side of the quad, and all four
                // vertices carry the same centre texture coordinate.
                writeVertex(vertices, verticesOffset, fieldX, fieldY,
                        0.0f, 0.0f, unitTexCoordLeft, unitTexCoordTop);
                writeVertex(vertices, verticesOffset + (3 + 2 + 2), fieldX + fieldWidth,
                        fieldY, 1.0f, 0.0f, unitTexCoordLeft, unitTexCoordTop);
                writeVertex(vertices, verticesOffset + (3 + 2 + 2) * 2, fieldX,
                        fieldY - fieldHeight, 0.0f, 1.0f, unitTexCoordLeft, unitTexCoordTop);
                writeVertex(vertices, verticesOffset + (3 + 2 + 2) * 3,
                        fieldX + fieldWidth, fieldY - fieldHeight,
                        1.0f, 1.0f, unitTexCoordLeft, unitTexCoordTop);

                fieldX += fieldWidth;
            }
            fieldY -= fieldHeight;
        }

        int verticesCount = verticesPerField * fieldsCount;
        int indicesCount = indicesPerField * fieldsCount;
        float[][] texCoords = renderState.texCoords;
        if (verticesCount <= 0) {
            throw new IllegalArgumentException("vertexCount has to be > 0.");
        }
        if (indicesCount <= 0) {
            throw new IllegalArgumentException("indexCount has to be > 0.");
        }
        if (verticesCount > geometry.vertices.length / (3 + 2 + 2)) {
            throw new IllegalArgumentException("vertexCount is bigger than geometry capacity.");
        }
        if (indicesCount > geometry.indices.length) {
            throw new IllegalArgumentException("indexCount is bigger than geometry capacity.");
        }
        // spriteCount holds the vertex count here, not the number of quads.
        geometry.spriteCount = verticesCount;
        geometry.indexCount = indicesCount;

        // Map the corner flags of each vertex into the other image.
        for (int i = 0; i < geometry.spriteCount; i++) {
            // The 2 floats after the position go through renderState.texCoords, the frame of the
            // image that the field layer samples. Positions stay as the grid placed them.
            MathUtils.transform(geometry.vertices,
                    i * (3 + 2 + 2),
                    3,
                    texCoords);
        }
        // Passes on the filled prefix, spriteCount × 7 floats, after the corner flags have been
        // mapped.
        geometry.vertexGeometry.setVertices(geometry.vertices,
                geometry.spriteCount * (3 + 2 + 2));
        geometry.setIndices(geometry.indices, geometry.indexCount);
        // Stores origin x, origin y, field width and field height, in that order.
        geometry.unitTexCoords[0] = screenPositionX;
        geometry.unitTexCoords[1] = screenPositionY;
        geometry.unitTexCoords[2] = fieldWidth;
        geometry.unitTexCoords[3] = fieldHeight;

        // The Rectangle returned is the builder's shared bounds field.
        return bounds;
    }

    /**
     * Writes four points at a quarter and three quarters of the field in each direction, in the
     * order top-left, top-right, bottom-left, bottom-right, into consecutive 5-float slots
     * starting at pointsOffset. Example: a field at (0, 1) of size 0.4 gives sample positions
     * (0.1, 0.9), (0.3, 0.9), (0.1, 0.7), (0.3, 0.7).
     */
    public final void writeFieldCell(
            float[] points,
            int pointsOffset,
            float fieldX,
            float fieldY,
            float textureWidth,
            float textureHeight,
            float fieldWidth,
            float fieldHeight,
            float fieldCenterX,
            float fieldCenterY,
            Rectangle bounds) {
        final int pointRowSize = 3 + 2;
        writePoint(
                points,
                pointsOffset,
                fieldX + fieldWidth / 4.0f,
                fieldY - fieldHeight / 4.0f,
                textureWidth,
                textureHeight,
                fieldCenterX,
                fieldCenterY,
                bounds);
        writePoint(
                points,
                pointsOffset + pointRowSize,
                fieldX + (fieldWidth / 4.0f) * 3,
                fieldY - fieldHeight / 4.0f,
                textureWidth,
                textureHeight,
                fieldCenterX,
                fieldCenterY,
                bounds);
        writePoint(
                points,
                pointsOffset + pointRowSize * 2,
                fieldX + fieldWidth / 4.0f,
                fieldY - (fieldHeight / 4.0f) * 3,
                textureWidth,
                textureHeight,
                fieldCenterX,
                fieldCenterY,
                bounds);
        writePoint(
                points,
                pointsOffset + pointRowSize * 3,
                fieldX + (fieldWidth / 4.0f) * 3,
                fieldY - (fieldHeight / 4.0f) * 3,
                textureWidth,
                textureHeight,
                fieldCenterX,
                fieldCenterY,
                bounds);
    }

    /**
     * Write position to points.
     *
     * @param fieldX       Field x.
     * @param fieldY       Field y.
     * @param fieldWidth   Field width.
     * @param fieldHeight  Field height.
     * @param horizontalIndex Index in horizontal direction.
     * @param verticalIndex   Index in vertical direction.
     * @param pointIndex   Point index (when >1 more points per field defined).
     * @param textureWidth Texture width.
     * @param textureHeight Texture height.
     * @param fieldCenterX Field center x.
     * @param fieldCenterY Field center y.
     */
    public final void writeFieldPoint(
            float[] points,
            int pointsOffset,
            float fieldX,
            float fieldY,
            float fieldWidth,
            float fieldHeight,
            int horizontalIndex,
            int verticalIndex,
            int pointIndex,
            float textureWidth,
            float textureHeight,
            float fieldCenterX,
            float fieldCenterY,
            Rectangle bounds) {
        // Here fieldWidth and fieldHeight carry the sub-grid spacing from buildPoints, so the
        // point sits at the centre of cell (horizontalIndex, verticalIndex): x = fieldX +
        // (horizontalIndex + 0.5) × spacing. Example: fieldX 0, spacing 0.1 and horizontalIndex 2
        // give 0.25. The slot starts at pointsOffset + 5 × pointIndex.
        final int pointRowSize = 3 + 2;
        writePoint(
                points,
                pointsOffset + pointRowSize * pointIndex,
                horizontalIndex * fieldWidth + (fieldWidth / 2.0f + fieldX),
                fieldY - fieldHeight / 2.0f - verticalIndex * fieldHeight,
                textureWidth,
                textureHeight,
                fieldCenterX,
                fieldCenterY,
                bounds);
    }

    /**
     * @param points        Output point row.
     * @param pointsOffset  Points offset.
     * @param screenX       Position x in screen space.
     * @param screenY       Position y in screen space.
     * @param textureWidth  Texture width.
     * @param textureHeight Texture height.
     * @param fieldCenterX  Field center x.
     * @param fieldCenterY  Field center y.
     */
    public final void writePoint(
            float[] points,
            int pointsOffset,
            float screenX,
            float screenY,
            float textureWidth,
            float textureHeight,
            float fieldCenterX,
            float fieldCenterY,
            Rectangle bounds) {
        // The position written is the field centre, not screenX and screenY, so all points of a
        // field share one position and differ only in their texture coordinates.
        points[pointsOffset] = fieldCenterX;
        points[pointsOffset + 1] = fieldCenterY;
        // Depth is fixed at -1 for every point, as it is in writeVertex.
        points[pointsOffset + 2] = -1.0f;
        // screenX and screenY become 0..1 fractions of a texture spanning -width/2..width/2 and
        // -height/2..height/2, with v flipped so that the top is 0. Example: height 2 and screenY
        // 0.5 give 1.5 / 2 = 0.75, so v is 0.25.
        points[pointsOffset + 3] = (textureWidth / 2.0f + screenX) / textureWidth;
        points[pointsOffset + 4] = 1.0f
                                   - (textureHeight / 2.0f + screenY) / textureHeight;

        // Use bounds for UV coordinates.
        points[pointsOffset + 3] = Interpolator.interpolate(
                bounds.right,
                bounds.left,
                points[pointsOffset + 3],
                bounds.left
        );
        // Each reassignment reads the fraction just stored in the same slot, so these steps must
        // stay in this order; u goes through bounds.right and left, and v through bounds.top and
        // bottom.
        points[pointsOffset + 4] = Interpolator.interpolate(
                bounds.top,
                bounds.bottom,
                points[pointsOffset + 4],
                bounds.bottom
        );
    }

    /**
     * Write one vertex to the array.
     *
     * @param vertices Vertices array.
     * @param offset   Offset.
     * @param positionX Position x.
     * @param positionY Position y.
     * @param mirrorX   Corner x (0 or 1).
     * @param mirrorY   Corner y (0 or 1).
     * @param centerTextureX Texture center x.
     * @param centerTextureY Texture center y.
     */
    public final void writeVertex(float[] vertices,
                            int offset,
                            float positionX,
                            float positionY,
                            float mirrorX,
                            float mirrorY,
                            float centerTextureX,
                            float centerTextureY) {
        // Seven floats per vertex: position x and y, z = -1, the two corner flags, then the two
        // texture centre values. buildMesh's offsets assume this width.
        vertices[offset] = positionX;
        vertices[offset + 1] = positionY;
        vertices[offset + 2] = -1.0f;
        vertices[offset + 3] = mirrorX;
        vertices[offset + 4] = mirrorY;
        vertices[offset + 5] = centerTextureX;
        vertices[offset + 6] = centerTextureY;
    }

    /**
     * Fixed values that do not depend on maxFieldsCount or the device; the build methods check
     * their counts against the geometry arrays instead.
     */
    @Override
    public int getMaxIndexCount() {
        return 28350;
    }

    @Override
    public int getMaxVertexCount() {
        return 10125;
    }

    /**
     * {@inheritDoc}
     */
    public GridSpec buildLayout(
            TexturedSpriteBatch geometry,
            TextureFrame textureFrame,
            float resolution,
            int mirrorType,
            int leftRightRot) {
        // Validate params.
        if (geometry == null) {
            throw new IllegalArgumentException("geometry cannot be null.");
        }
        if (textureFrame == null) {
            throw new IllegalArgumentException("geometryBuildInfo cannot be null.");
        }

        // Sets rows and columns from the texture size, crops textureFrame.bounds to the cell
        // aspect, then has mirrorMeshBuilder fill every cell with a per-type vertex and index count.
        Camera texture = textureFrame.texture;

        // Update field count--decide whether rows or columns count will be dominant.
        if (texture.width < texture.height) {
            // Portrait.
            float dp = (texture.width / ((AbstractDeviceInfo) deviceInfoProvider).displayMetrics.density) / 70.0f;
            // The short side in density-independent units divided by 70 sets the maximum count on
            // that axis, clamped to 3..15 and truncated. Resolution then scales between 1 and that
            // value: 1 + (clampedDp - 1) × resolution, clamped to 1..15 and rounded. Example:
            // width 1080 at density 3 gives 360 / 70 = 5.14, so 5; resolution 0.5 then gives 1 + 4
            // × 0.5 = 3 columns.
            int clampedDp = (int) MathUtils.clamp(dp, 3.0f, 15.0f);

            layout.columns = Math.round(
                    MathUtils.clamp(1.0f + (clampedDp - 1) * resolution, 1.0f, 15.0f));
            // The long side gets as many cells of the short side's cell size as fit, up to 45.
            // Example: 1080 / 3 = 360, and 1920 / 360 = 5.33, so 5 rows.
            layout.rows = computeFieldCount(layout.columns, texture.width, texture.height, 45);
        } else {
            // Landscape.
            float dp = (texture.height / ((AbstractDeviceInfo) deviceInfoProvider).displayMetrics.density) / 70.0f;
            // Landscape mirrors the portrait case: the height sets the rows and the width gets the
            // columns.
            int clampedDp = (int) MathUtils.clamp(dp, 3.0f, 15.0f);

            layout.rows = Math.round(
                    MathUtils.clamp(1.0f + (clampedDp - 1) * resolution, 1.0f, 15.0f));
            layout.columns = computeFieldCount(layout.rows, texture.height, texture.width, 45);
        }

        int fieldsCount = layout.columns * layout.rows;
        // Per-cell counts depend only on mirrorType; both must be positive so that each cell gets
        // its own block.
        final int verticesPerField = mirrorMeshBuilder.getVertexCount(mirrorType);
        final int indicesPerField = mirrorMeshBuilder.getIndexCount(mirrorType);
        if (verticesPerField <= 0 || indicesPerField <= 0) {
            throw new IllegalStateException("Invalid final field characteristic");
        }

        float[] vertices = geometry.vertices;
        short[] indices = geometry.indices;

        // Fill mesh with geometry.
        int indexCursor = 0;
        int vertexCursor = 0;
        // Cell sizes come from the texture extents (right - left, top - bottom), while the counts
        // above came from texture.width and texture.height.
        layout.cellWidth = (texture.right - texture.left) / layout.columns;
        layout.cellHeight = (texture.top - texture.bottom) / layout.rows;

        // Decide if x or y scale of texture clip is used (texture will be cropped this way, aligned to center).
        layout.textureScaleX = 1.0f;
        layout.textureScaleY = 1.0f;
        Rectangle bounds = textureFrame.bounds;
        float cellAspect = layout.cellWidth / layout.cellHeight;
        float textureAspect = textureFrame.scale;
        // The texture is cropped around its centre to match the cell aspect. Example: cellAspect
        // 2, textureAspect 1 and vertical bounds 0..1 give halfY 0.25, bounds 0.25..0.75 and
        // textureScaleY 0.5. textureFrame.bounds is changed in place, so a second call with the same
        // frame crops the already cropped range.
        if (cellAspect > textureAspect) {
            // X stays same, y clips (is smaller than 1).
            float boundsHeight = (bounds.top - bounds.bottom);
            float centerY = bounds.bottom + boundsHeight / 2.0f;
            float halfY = textureAspect / cellAspect * (boundsHeight / 2.0f);
            bounds.bottom = centerY - halfY;
            bounds.top = centerY + halfY;

            layout.textureScaleY = (2.0f * halfY) / boundsHeight;
        } else {
            // Y stays same, x clips (is smaller than 1).
            float boundsWidth = (bounds.right - bounds.left);
            // Example for this branch: cellAspect 0.5, textureAspect 1 and horizontal bounds 0..1
            // give halfX 0.25, bounds 0.25..0.75 and textureScaleX 0.5.
            float centerX = bounds.left + boundsWidth / 2.0f;
            float halfX = cellAspect / textureAspect * (boundsWidth / 2.0f);
            bounds.left = centerX - halfX;
            bounds.right = centerX + halfX;

            layout.textureScaleX = (2.0f * halfX) / boundsWidth;
        }

        // Shrink bounds slightly.
        bounds.resize(0.95f);
        // The scale factors take the same 0.95 factor passed to bounds.resize.
        layout.textureScaleX *= 0.95f;
        layout.textureScaleY *= 0.95f;

        for (int verticalIndex = 0; verticalIndex < layout.rows; verticalIndex++) {
            for (int horizontalIndex = 0; horizontalIndex < layout.columns; horizontalIndex++) {
                // vertexCursor and indexCursor are the cell's first vertex number and first index
                // slot, both derived from its row-major index and both passed to fillIndices.
                vertexCursor = (verticalIndex * layout.columns + horizontalIndex) * verticesPerField;
                indexCursor = (verticalIndex * layout.columns + horizontalIndex) * indicesPerField;
                mirrorMeshBuilder.fillIndices(indices, vertexCursor, indexCursor, mirrorType, leftRightRot);
                // The cell's top-left corner is (texture.left + column × cellWidth, texture.top -
                // row × cellHeight); the cropped and shrunk bounds go with it.
                mirrorMeshBuilder.fillVertices(vertices, vertexCursor, texture.left + horizontalIndex * layout.cellWidth, texture.top - verticalIndex * layout.cellHeight, layout.cellWidth, layout.cellHeight, bounds, mirrorType, leftRightRot);
            }
        }

        final int verticesCount = verticesPerField * fieldsCount;
        final int indicesCount = indicesPerField * fieldsCount;
        if (verticesCount <= 0) {
            throw new IllegalArgumentException("vertexCount has to be > 0.");
        }
        if (indicesCount <= 0) {
            throw new IllegalArgumentException("indexCount has to be > 0.");
        }
        // Capacity here counts 5 floats per vertex, against 7 in buildMesh.
        if (verticesCount > geometry.vertices.length / (3 + 2)) {
            throw new IllegalArgumentException("vertexCount is bigger than geometry capacity.");
        }
        if (indicesCount > geometry.indices.length) {
            throw new IllegalArgumentException("indexCount is bigger than geometry capacity.");
        }
        // spriteCount again holds the vertex count, and the vertex data passed on is spriteCount ×
        // 5 floats.
        geometry.spriteCount = verticesCount;
        geometry.indexCount = indicesCount;
        geometry.vertexGeometry.setVertices(geometry.vertices,
                geometry.spriteCount * (3 + 2));
        geometry.setIndices(geometry.indices, geometry.indexCount);

        // Returns the builder's shared layout, so its rows, columns, cell size and texture scales
        // change on the next call.
        return layout;
    }
}
