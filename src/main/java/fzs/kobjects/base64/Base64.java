package fzs.kobjects.base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Simple implementation of BASE64 encoding and decoding.
 */
public class Base64 {

    static final char[] ALPHABET =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
    .toCharArray();
   
    public static String encode(byte[] input) {
	return encode(input, 0, input.length, null).toString();
    }
   
   
    /**
    * Gets the BASE64 encoded form of the specified portion of the the input
    * sequence. The input sequence remains unaffected. A line break (CR LF)
    * is inserted after every 60 output characters.
    *
    * @param input contains the input to be encoded.
    * @param offset is the 0-based index at which to start encoding.
    * @param length specified the maximum number of bytes to encode.
    * @param output is a StringBuffer that will accept output data.
    * When this method returns, the new data will be stored in this sequence.
    * If this parameter is <code>null</code>, then this method will create a new
    * StringBuffer instance as required.
    * 
    * @return The encoded data.
    */
    
    public static StringBuffer encode(byte[] input, int offset, int length,
	    StringBuffer output) {
	if (output == null) {
	    // Capacity is only a starting guess from the whole array; StringBuffer grows if the
	    // output, about four thirds of the input plus line breaks, is longer.
	    output = new StringBuffer(input.length * 3 / 2);
	}
	int idx = offset;
	
	// counter used to break the output into lines
	int shortCounter=0;
	
	// fence is the last index where a full 3-byte group can start. For example offset 0, length 7
	// gives fence 4, so groups at 0 and 3 are encoded and one byte is left.
	int fence = offset + length - 3;
	while (idx <= fence) {

	    int i = (input[idx++] & 0x0ff) << 16 | (input[idx++] & 0x0ff) << 8
		    | (input[idx++] & 0x0ff);
		   
	    /* shift through 4 characters. */
	   
	    output.append(ALPHABET[(i >> 18) & 0x3f]);
	    output.append(ALPHABET[(i >> 12) & 0x3f]);
	    output.append(ALPHABET[(i >> 6) & 0x3f]);
	    output.append(ALPHABET[i & 0x3f]);
	    
	    shortCounter++;
	    if (shortCounter >= 15) { // break after 15 groups (60 characters)
		output.append("\r\n");
		shortCounter = 0;
	    }
	}
	// Two leftover bytes give three characters and one '='; one leftover gives two characters and
	// '=='. With no leftover neither branch runs.
	if (idx == offset + length - 2) {

	    int i = (input[idx++] & 0x0ff) << 16 | (input[idx++] & 0x0ff) << 8;
	    output.append(ALPHABET[(i >> 18) & 0x3f]);
	    output.append(ALPHABET[(i >> 12) & 0x3f]);
	    output.append(ALPHABET[(i >> 6) & 0x3f]);
	    output.append("="); // remaining shifted out.

	} else if (idx == offset + length - 1) {

	    int i = (input[idx++] & 0x0ff) << 16;
	    output.append(ALPHABET[(i >> 18) & 0x3f]);
	    output.append(ALPHABET[(i >> 12) & 0x3f]);
	    output.append("==");  // all remaining shifted out.
	}
	return output;
    }
   
    /**
    * Decodes a character to a numeric value from 0..63
    *
    * @param ch is the character to decode.
    * @return The value that the character represents.
    * @throws RuntimeException If the character is not a BASE64 character
    */
   static int charToIndex(char ch){
       if (ch >= 'A' && ch <= 'Z'){
	    return (ch - 'A');
       }else if (ch >= 'a' && ch <= 'z'){
    	   return (ch - 'a' + 26);
       }else if(ch>='0' && ch<='9'){
    	   return (ch - '0' + 26 + 26);
       }else{
    	   switch(ch)
    	   {
    	   case '+':
    	    return 62;
    	   case '/':
    	    return 63;
    	   case '=':
    	    return 0;
    	   default:
    	    throw new RuntimeException("unexpected code: " + ch);
    	   }
       }
   }
   
   /**
    * Decodes the given BASE64 encoded String to a sequence of bytes, and
    * returns a new byte array containing the data. The data should not be
    * BASE64 encoded as multiple chunks.
    * @param input is a String containing the BASE64 data.
    * @return A new byte array containing the decoded data bytes.
    */
   public static byte[] decode(String input){
       ByteArrayOutputStream ba = new ByteArrayOutputStream();
       try{
    	   decode(input,ba);
       }catch (IOException e)
       {
    	   // ByteArrayOutputStream does not throw IOException on write, so this branch is not
    	   // expected to run.
    	   throw new RuntimeException();
       }
       return ba.toByteArray();
   }
   
   
   /**
    * Decodes the given BASE64 encoded data, and writes the result to the
    * specified output. The data should not be BASE64 encoded as multiple
    * chunks.
    *
    * @param input is a String containing the BASE64 data.
    * @param output specifies where to write the data to.
    * @throws IOException If writing to the output fails.
    */
   public static void decode(String input, OutputStream output)
   throws IOException {
       final int len = input.length();
       int idx = 0;
       while (true) {
	   /* strip whitespaces */
	   while((idx<len) && (input.charAt(idx)<=' ')){
	       idx++;
	   }
	   if(idx==len){
	       return;
	   }
	
	   // Reads four characters at once; if fewer than four non-whitespace characters remain,
	   // charAt throws StringIndexOutOfBoundsException.
	   int i1 = (charToIndex(input.charAt(idx)) << 18)
	   + (charToIndex(input.charAt(idx + 1)) << 12)
	   + (charToIndex(input.charAt(idx + 2)) << 6)
	   + charToIndex(input.charAt(idx + 3));
	   output.write((i1 >> 16) & 0x0ff);

	   // charToIndex maps '=' to 0, so padding adds zero bits; these checks stop before those bits
	   // are written as bytes.
	   if (input.charAt(idx + 2) == '=')
	    return;

	   output.write((i1 >> 8) & 0x0ff);

	   if (input.charAt(idx + 3) == '=')
	    return;

	   output.write(i1 & 0x0ff);
	   idx+=4;
       }
   }
}
