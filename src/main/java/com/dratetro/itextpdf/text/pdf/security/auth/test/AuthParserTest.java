/*
 * Loads an authorization XML file from a fixed local path and prints the allowed IP list, the MAC
 * list, several module authorization lookups and one validation result to standard output.
 */
package com.dratetro.itextpdf.text.pdf.security.auth.test;

import com.dratetro.itextpdf.text.pdf.security.auth.AuthParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class AuthParserTest {
    
    public static void main(String[] args) throws FileNotFoundException {
        String authFilePath = "D:\\授权控制示例.xml";
        AuthParser parser = new AuthParser();
        // parse has to run before the getters below, because they read what it loaded; if the file
        // is missing, FileInputStream throws FileNotFoundException, which main passes on.
        parser.parse(new FileInputStream(authFilePath));
        System.out.println(parser.getIpList());
        System.out.println(parser.getMacList());
        
        // Queries by module code alone and by module code plus sub-code; the printed results
        // must be compared by eye.
        System.out.println(parser.getModultAuth("RA-CFCA"));
        System.out.println(parser.getModultAuth("SGN-0001"));
        // The two-argument form adds a sub-code to the query, and three sub-codes under the same
        // module are tried in turn.
        System.out.println(parser.getModultAuth("SGN-0001", "SGN-0001-1"));
        System.out.println(parser.getModultAuth("SGN-0001", "SGN-0001-2"));
        System.out.println(parser.getModultAuth("SGN-0001", "SGN-0001-3"));
        System.out.println(parser.getModultAuth("TSA-0002"));
        System.out.println(parser.getModultAuth("CLD-0001"));
        System.out.println(parser.validate("CLD-0001"));
    }
}
