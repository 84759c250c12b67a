package com.evdenor.corelibrary.common;

/**
 * Rectangle.
 */
public class Rectangle {
    /**
     * Left side coordinate.
     */
    public float left;

    /**
     * Right side coordinate.
     */
    public float right;

    /**
     * Top side coordinate.
     */
    public float top;

    /**
     * Bottom side coordinate.
     */
    public float bottom;

    /**
     * Constructs default rectangle.
     */
    public Rectangle() {

    }

    /**
     * Constructs rectangle from given left, right, top and bottom coordinates.
     *
     * @param left   Left coordinate.
     * @param top    Top coordinate.
     * @param right  Right coordinate.
     * @param bottom Bottom coordinate.
     */
    public Rectangle(float left, float top, float right, float bottom) {
        // Argument order here is (left, top, right, bottom), unlike fill(left, right, top,
        // bottom).
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Returns center X coordinate.
     *
     * @return X coordinate of rectangle center.
     */
    public float centerX() {
        // Center of the sides, e.g. left 2 and right 8 give 5.
        return (left + right) / 2.0f;
    }

    /**
     * Returns center Y coordinate.
     *
     * @return Y coordinate of rectangle center.
     */
    public float centerY() {
        return (bottom + top) / 2.0f;
    }

    /**
     * Copies data from the source rectangle into this rectangle.
     *
     * @param source Source rectangle from which data will be copied.
     */
    public void fill(Rectangle source) {
        if (source == null)
            throw new IllegalArgumentException("source cannot be null.");

        this.left = source.left;
        this.right = source.right;
        this.top = source.top;
        this.bottom = source.bottom;
    }

    /**
     * Fills this rectangle with given coordinate values and returns value indicating if this rectangle changed.
     *
     * @param left   Left coordinate.
     * @param right  Right coordinate.
     * @param top    Top coordinate.
     * @param bottom Bottom coordinate.
     * @return True when rectangle changed as result or fill operation, false otherwise.
     */
    public boolean fill(float left, float right, float top, float bottom) {
        // Argument order is (left, right, top, bottom). Floats are compared exactly, and a NaN
        // argument never equals the field, so it always reports a change.
        boolean bChanged = false;

        if (this.left != left) {
            this.left = left;
            bChanged = true;
        }

        if (this.right != right) {
            this.right = right;
            bChanged = true;
        }

        if (this.top != top) {
            this.top = top;
            bChanged = true;
        }

        if (this.bottom != bottom) {
            this.bottom = bottom;
            bChanged = true;
        }

        return bChanged;
    }

    /**
     * Returns scaling value of this rectangle required to make this rectangle
     * contain the given rectangle.
     *
     * @param rectangle Reference to rectangle which should be contained in this rectangle.
     * @return Scaling value of this rectangle required to be able to contain the given rectangle.
     */
    public float getScalingToContainRectangle(Rectangle rectangle) {
        if (rectangle == null)
            throw new IllegalArgumentException("rectangle cannot be null.");

        // Guards the divisions by half width and half height in getScalingToContainPoint. A
        // rectangle with top below bottom has negative height and also fails here.
        if (width() <= 1e-6f || height() <= 1e-6f)
            throw new IllegalStateException("rectangle width or height cannto be close to zero.");

        // Every corner of the given rectangle is tested. The result is the largest factor, so it
        // only depends on all four corners being covered.
        float fTopLeftScaling = getScalingToContainPoint(rectangle.left, rectangle.top);
        float fTopRightScaling = getScalingToContainPoint(rectangle.right, rectangle.top);
        float fBottomRightScaling = getScalingToContainPoint(rectangle.right, rectangle.bottom);
        float fBottomLeftScaling = getScalingToContainPoint(rectangle.left, rectangle.bottom);

        return Math.max(Math.max(fTopLeftScaling, fTopRightScaling), Math.max(fBottomRightScaling, fBottomLeftScaling));
    }

    /**
     * Calculates difference between top and bottom coordinates.
     *
     * @return Difference between top and bottom coordinates.
     */
    public float height() {
        // Top minus bottom, so the class assumes y grows upward (top > bottom). Otherwise height
        // is negative.
        return top - bottom;
    }

    /**
     * Modifies rectangle dimensions by given factor from the range [0.0, 1.0]
     * while maintaining rectangle center.
     *
     * @param fFactor Factor which controls rectangle modification. Value of 1.0 does not
     *                modify rectangle, value of 0.0 reduces rectangle size to zero.
     */
    public void resize(float fFactor) {
        float fWidth = width();
        float fHeight = height();

        // Half of the removed width goes to each side. Example: width 10 and factor 0.5 give 2.5,
        // so left 0..right 10 becomes 2.5..7.5. The factor is not clamped, and values above 1
        // enlarge the rectangle.
        float fWidthDifference = (fWidth - (fFactor * fWidth)) / 2;
        float fHeightDifference = (fHeight - (fFactor * fHeight)) / 2;

        left = left + fWidthDifference;
        right = right - fWidthDifference;
        bottom = bottom + fHeightDifference;
        top = top - fHeightDifference;
    }

    /**
     * Scales this rectangle by given factor while maintaining rectangle center.
     *
     * @param fScalingFactor Scaling factor.
     */
    public void scale(float fScalingFactor) {
        // Example: width 10 centered at 5 with factor 2 gives left -5 and right 15. A negative
        // factor swaps left with right and top with bottom.
        float fNewWidth = width() * fScalingFactor;
        float fNewHeight = height() * fScalingFactor;

        float fCx = centerX();
        float fCy = centerY();

        left = fCx - (fNewWidth / 2.0f);
        right = fCx + (fNewWidth / 2.0f);
        top = fCy + (fNewHeight / 2.0f);
        bottom = fCy - (fNewHeight / 2.0f);
    }

    /**
     * Sets center of this rectangle to given coordinates while maintaining original size.
     *
     * @param fX New X coordinate of rectangle center.
     * @param fY New Y coordinate of rectangle center.
     */
    public void setCenter(float fX, float fY) {
        // All sides move by the same offset, so width and height stay unchanged.
        float fXOffset = fX - centerX();
        float fYOffset = fY - centerY();

        left = left + fXOffset;
        right = right + fXOffset;

        top = top + fYOffset;
        bottom = bottom + fYOffset;
    }

    /**
     * Multiplies one dimension of rectangle by given factor from the range [0.0, 1.0] while maintaining rectangle center.
     *
     * @param bHorizontal Value indicating if horizontal dimension (width) of rectangle should multiplied.
     *                    Vertical dimension (height) is multiplied otherwise.
     * @param fFactor     Scaling factor.
     */
    public void update(boolean bHorizontal, float fFactor) {
        // Same arithmetic as resize, applied to one axis only. The other axis keeps its
        // coordinates.
        if (bHorizontal) {
            float fWidth = width();
            left = left + ((fWidth - (fFactor * fWidth)) / 2);
            right = right - ((fWidth - (fFactor * fWidth)) / 2);
        } else {
            float fHeight = height();
            bottom = bottom + ((fHeight - (fFactor * fHeight)) / 2);
            top = top - ((fHeight - (fFactor * fHeight)) / 2);
        }
    }

    /**
     * Calculates difference between left and right coordinates.
     *
     * @return Difference between left and right coordinates.
     */
    public float width() {
        return right - left;
    }

    /**
     * Returns the factor by which this rectangle, scaled about its center, must grow to reach the
     * point. It is never below 1, so points inside give 1. Example: sides 0..10 on both axes,
     * center 5, half width 5; the point (15, 5) gives (15 - 5) / 5 = 2.
     */
    private float getScalingToContainPoint(float fX, float fY) {
        float fRectangleXCenterValue = centerX();
        float fRectangleYCenterValue = centerY();
        float fScaling = 1.0f;

        if (fX < left)
            fScaling = (fRectangleXCenterValue - fX) / (width() / 2.0f);
        else if (fX > right)
            fScaling = (fX - fRectangleXCenterValue) / (width() / 2.0f);

        // Taking the maximum keeps the larger of the horizontal and vertical requirements.
        if (fY < bottom)
            fScaling = Math.max(fScaling, (fRectangleYCenterValue - fY) / (height() / 2.0f));
        else if (fY > top)
            fScaling = Math.max(fScaling, (fY - fRectangleYCenterValue) / (height() / 2.0f));

        return Math.max(fScaling, 1.0f);
    }
}
