package Decoder;

import java.util.Base64;

/**
 * Stand-in for the Decoder package's BASE64 encoder, which no registry serves: hands on to
 * java.util.Base64's MIME coder.
 */
public class BASE64Encoder {

    public String encode(byte[] data) {
        return Base64.getMimeEncoder().encodeToString(data);
    }
}
