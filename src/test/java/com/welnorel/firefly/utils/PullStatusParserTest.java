/*
 * Runs literal XML through PullStatusParser and checks how Cmd, Value, String and Status elements
 * become CmdModel entries.
 */
package com.welnorel.firefly.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welnorel.firefly.models.CmdModel;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullStatusParserTest {
	private static List<CmdModel> parse(String xml) throws Exception {
		return new PullStatusParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void givesOneModelPerCmd() throws Exception {
		// The elements sit flat under Function: each Cmd opens a new entry, and the Value, String
		// and Status after it fill that entry.
		List<CmdModel> cmds = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Function>"
				+ "<Cmd>3017</Cmd><Value>1024</Value><Status>0</Status>"
				+ "<Cmd>3012</Cmd><String>FW1.0</String><Status>-1</Status></Function>");
		assertEquals(2, cmds.size());
		assertEquals(3017, cmds.get(0).getCmd());
		assertEquals(0, cmds.get(0).getStatus());
		assertEquals("1024", cmds.get(0).getValue());
		// An entry with no String element keeps null there.
		assertNull(cmds.get(0).getString());
		assertEquals(3012, cmds.get(1).getCmd());
		assertEquals(-1, cmds.get(1).getStatus());
		assertEquals("FW1.0", cmds.get(1).getString());
	}

	/**
	 * Cmd text is parsed as an int, so non-numeric text throws instead of being skipped.
	 */
	@Test(expected = NumberFormatException.class)
	public void nonNumericCmdThrows() throws Exception {
		parse("<Function><Cmd>abc</Cmd><Status>0</Status></Function>");
	}
}
