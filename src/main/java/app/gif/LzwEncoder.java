package app.gif;

import java.io.IOException;
import java.io.OutputStream;

/**
 * LZW encoder of the image data in GIF files.
 */
public class LzwEncoder
{
    public int imageWidth, imageHeight;

    public int initCodeSize;

    public int remaining;

    public int sourceIndex;

    public int maxBits = 12;
    /**
     * GIF codes are at most 12 bits wide, so the largest code limit is 1 << 12 = 4096.
     */
    public int maxMaxCode = 1 << maxBits;
    public int hashSize = 5003;
    public byte[] pixels;
    public int[] hashKeys = new int[hashSize];
    public int[] hashCodes = new int[hashSize];

    public int minCodeSize;
    public int freeCode = 0;
    public int maxCode;
    public int clearCode;
    public int endCode;
    public boolean clearFlag = false;

    public int blockLength;

    // State of the code output.
    public int codeSize;
    public int bitBuffer = 0;
    public int bitCount = 0;

    // Masks of the low-order bits, indexed by the bit count.
    public int[] bitMasks =
            {0x0000, 0x0001, 0x0003, 0x0007, 0x000F,
                    0x001F, 0x003F, 0x007F, 0x00FF,
                    0x01FF, 0x03FF, 0x07FF, 0x0FFF,
                    0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF};


    public byte[] packetBuffer = new byte[256];

    public LzwEncoder(int width, int height, byte[] pixels, int colorDepth)
    {
        imageWidth = width;
        imageHeight = height;
        this.pixels = pixels;
        // GIF requires a minimum code size of at least 2, even for images with only two colors.
        minCodeSize = Math.max(2, colorDepth);
    }

    // Write the image data: the minimum code size, the LZW codes in sub-blocks and the terminator
    public void compress(OutputStream outs) throws IOException
    {
        outs.write(minCodeSize);

        remaining = imageWidth * imageHeight;
        sourceIndex = 0;
        initCodeSize = minCodeSize + 1;
        codeSize = initCodeSize;
        maxCode = bitMask(codeSize);
        clearCode = 1 << minCodeSize;
        endCode = clearCode + 1;
        freeCode = clearCode + 2;

        clearHashTable(hashSize);
        encode(clearCode, outs);

        int prefix = readPixel();
        int c;
        while ((c = readPixel()) != -1)
        {
            // The string prefix + c is looked up by open addressing with a secondary step.
            int key = (c << maxBits) + prefix;
            int index = key % hashSize;
            int step = (index == 0) ? 1 : hashSize - index;
            while (hashKeys[index] >= 0 && hashKeys[index] != key)
            {
                index -= step;
                if (index < 0) index += hashSize;
            }
            if (hashKeys[index] == key)
            {
                prefix = hashCodes[index];
                continue;
            }

            encode(prefix, outs);
            prefix = c;
            if (freeCode < maxMaxCode)
            {
                hashCodes[index] = freeCode++;
                hashKeys[index] = key;
            }
            else
            {
                // The table is full: start over after a clear code.
                clearHashTable(hashSize);
                freeCode = clearCode + 2;
                clearFlag = true;
                encode(clearCode, outs);
            }
        }

        encode(prefix, outs);
        encode(endCode, outs);
        outs.write(0);
    }

    // Add a character to the end of the current packet, and
    // flush the packet to the stream if necessary
    public void writeByte(byte c, OutputStream outs) throws IOException
    {
        packetBuffer[blockLength++] = c;

        // Data is written in sub-blocks, each preceded by its length byte, so a block is flushed
        // before the 256-byte buffer fills.
        if (blockLength >= 254)
        {
            if (blockLength > 0)
            {
                outs.write(blockLength);
                outs.write(packetBuffer, 0, blockLength);
                blockLength = 0;
            }
        }
    }

    // Clear the Hash Table
    public void clearHashTable(int hashSize)
    {
        for (int i = 0; i < hashSize; ++i)
            hashKeys[i] = -1;
    }

    // return next pixel value, or -1 when there are no more pixels
    public final int readPixel()
    {
        if (remaining == 0) return -1;
        else
        {
            --remaining;
            // Masking turns the signed byte back into a 0..255 palette index.
            return pixels[sourceIndex++] & 0xff;
        }
    }

    //Bit and Code output functions ===========================================
    // write out a code
    public void encode(int code, OutputStream outs) throws IOException
    {
        // Drops bits above bitCount left over from the right shifts below.
        bitBuffer &= bitMasks[bitCount];    //clear high-order bits

        if (bitCount > 0)
            bitBuffer |= code << bitCount;
        else
            bitBuffer = code;
        // Codes are packed least significant bit first. With 3 pending bits and a 9-bit code, 12
        // bits result: one byte is written and 4 bits remain.
        bitCount += codeSize;

        while (bitCount >= 8)
        {
            writeByte((byte) (bitBuffer & 0xff), outs);     //write 1 byte
            bitBuffer >>= 8;
            bitCount -= 8;
        }

        if ((
                (freeCode > maxCode || clearFlag)
        )
        )
        {
            // After a clear code the width returns to initCodeSize. Otherwise it grows by one bit
            // until it reaches maxBits.
            if (clearFlag)
            {
                codeSize = initCodeSize;
                maxCode = bitMask(codeSize);

                clearFlag = false;
            }
            else
            {
                ++codeSize;
                if (codeSize == maxBits) maxCode = maxMaxCode;
                else maxCode = bitMask(codeSize);
            }
        }

        // The end code flushes the pending bits, rounded up to a whole byte, and then any partial
        // sub-block.
        if (code == endCode)
        {
            while (bitCount > 0)
            {
                writeByte((byte) (bitBuffer & 0xff), outs);
                bitBuffer >>= 8;
                bitCount -= 8;
            }
            if (blockLength > 0)
            {
                outs.write(blockLength);
                outs.write(packetBuffer, 0, blockLength);
                blockLength = 0;
            }
        }
    }

    // mask of the given number of low-order bits
    public final int bitMask(int bits)
    {
        // For example, bitMask(9) = 511, the largest code that fits in 9 bits.
        return (1 << bits) - 1;
    }
}
