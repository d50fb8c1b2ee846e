package Decoder;

import java.io.IOException;
import java.util.Base64;

/**
 * Stand-in for the Decoder package's BASE64 decoder, which no registry serves: hands on to
 * java.util.Base64's MIME coder.
 */
public class BASE64Decoder {

    public byte[] decodeBuffer(String data) throws IOException {
        return Base64.getMimeDecoder().decode(data);
    }
}
