/*
 * Routes incoming ConfigNode messages for one game to the ChartWriter frame registered under the
 * message's game id, turning each message kind into calls on that frame. handleMessage picks a
 * writer by comparing the message text with decoded constants: one kind runs writeSeries then
 * writeAxes, others run writeNumbers or writeEntries, and unmatched messages, or messages with no
 * frame, go to processMessage. writeSeries and writeAxes walk fixed child nodes and hand each one
 * to writeTitle, writeLabel or writePalette, which add controls or set control colours by numeric
 * type. A missing section node is logged together with its text, and only that section is skipped.
 */
package unnamed;

import java.awt.Color;
import java.util.Vector;

public class ChartCommandHandler extends PokerMessageHandler
{
	public ChartCommandHandler(ClientContext ctx, int gameId)
	{super(ctx, gameId);}

	/**
	 * Limits the handler to ChartWriter frames, which matches the cast handleMessage applies to
	 * the result of getFrame.
	 */
	@Override
	public boolean acceptsFrame(MainFrame frame)
	{return frame instanceof ChartWriter;}

	@Override
	public boolean acceptsModule(CardServerConnection mod)
	{return mod instanceof MessageHandler3;}

	@Override
	public void handleMessage(ConfigNode msg)
	{
		// A ParseException13 raised while reading the message ends handling silently, so whatever
		// was already written to the frame stays as it is.
		try
		{
			final String text = msg.getText();
			final String id = getGameId(msg);

			final ChartWriter ctrl = (ChartWriter) this.getFrame(id);
			// With no ChartWriter for this game id, the message is handed on unchanged to
			// processMessage.
			if(ctrl == null)
			{
				this.processMessage(msg);
				return;
			}

			// Series are written before axes, and each of these two calls refreshes the frame's
			// layout and labels at its end.
			if(text.equals(StringDecoder.decode("", 106)))
			{
				this.writeSeries(msg, ctrl);
				this.writeAxes(msg, ctrl);
			}
			else if(text.equals(StringDecoder.decode("", 35)))
				this.writeNumbers(msg, ctrl);
			else if(text.equals(StringDecoder.decode("", 88)))
				this.writeEntries(msg, ctrl);
			else
				this.processMessage(msg);
		}
		catch(ParseException13 e){return;}
	}

	/**
	 * Reads one child section: its first two entries become titles and the next three become
	 * labels, with types 32868, 32870, 32872, 32874 and 32876. writeAxes later colours these same
	 * types one by one.
	 */
	private final void writeSeries(ConfigNode msg, ChartWriter ctrl)
	{
		ConfigNode child = msg.getChild(StringDecoder.decode("", 54));
		if(child == null)
		{
			this.logMessage(StringDecoder.decode("", 107)+msg.getText());
			return;
		}

		ConfigNode entry = child.getChild(StringDecoder.decode("", 95));
		ChartCommandHandler sender;

		writeTitle(entry, ctrl, 32868);

		sender = this;
		entry = child.getChild(StringDecoder.decode("", 21));
		sender.writeTitle(entry, ctrl, 32870);

		sender = this;
		entry = child.getChild(StringDecoder.decode("", 116));
		sender.writeLabel(entry, ctrl, 32872);

		sender = this;
		entry = child.getChild(StringDecoder.decode("", 83));
		sender.writeLabel(entry, ctrl, 32874);

		sender = this;
		entry = child.getChild(StringDecoder.decode("", 53));
		sender.writeLabel(entry, ctrl, 32876);

		ctrl.refreshLayout();
		ctrl.refreshLabels();
	}
	/**
	 * Colours ten palette entries from one section. Four pass type 32917, which writePalette
	 * spreads over five types, and one passes -1, which goes straight to setControlColors. The
	 * whole section then goes to applyChatSettings.
	 */
	private final void writeAxes(final ConfigNode msg, final ChartWriter ctrl)
	{
		ConfigNode child = msg.getChild(StringDecoder.decode("", 19));
		if(child == null)
		{
			this.logMessage(StringDecoder.decode("", 81)+msg.getText());
			return;
		}
		ConfigNode serverConnection = child.getChild(StringDecoder.decode("", 58));
		
		this.writePalette(serverConnection, 32917, ctrl);

		serverConnection = child.getChild(StringDecoder.decode("", 107));
		this.writePalette(serverConnection, 32917, ctrl);

		serverConnection = child.getChild(StringDecoder.decode("", 50));
		this.writePalette(serverConnection, 32868, ctrl);

		serverConnection = child.getChild(StringDecoder.decode("", 60));
		this.writePalette(serverConnection, 32870, ctrl);

		serverConnection = child.getChild(StringDecoder.decode("", 104));
		this.writePalette(serverConnection, 32872, ctrl);

		serverConnection = child.getChild(StringDecoder.decode("", 32));
		this.writePalette(serverConnection, 32874, ctrl);

		serverConnection = child.getChild(StringDecoder.decode("", 28));
		this.writePalette(serverConnection, 32876, ctrl);

		serverConnection = child.getChild(StringDecoder.decode("", 59));
		this.writePalette(serverConnection, -1, ctrl);

		serverConnection = child.getChild(StringDecoder.decode("", 34));
		this.writePalette(serverConnection, 32917, ctrl);

		serverConnection = child.getChild(StringDecoder.decode("", 61));
		this.writePalette(serverConnection, 32917, ctrl);

		this.applyChatSettings(child, ctrl);

		ctrl.refreshLayout();
		ctrl.refreshLabels();
	}

	/**
	 * Every value is read from the message before the null check on window, and handleTimeoutSound
	 * is called with window whether or not it is null.
	 */
	private final void writeNumbers(ConfigNode msg, ChartWriter window)
	{
		long volume, low, start, end, scale, seekTarget, step, current;
		boolean paused;
		ConfigNode childFromMsg, stepNode, currentNode;
		byte selectedMode, modeControlByte;

		childFromMsg = msg.getChild(StringDecoder.decode("", 93));
		volume = childFromMsg.getLong(StringDecoder.decode("", 59));
		childFromMsg = msg.getChild(StringDecoder.decode("", 101));
		low = childFromMsg.getLong(StringDecoder.decode("", 106));
		childFromMsg = msg.getChild(StringDecoder.decode("", 107));
		start = childFromMsg.getLong(StringDecoder.decode("", 99));
		childFromMsg = msg.getChild(StringDecoder.decode("", 113));
		end = childFromMsg.getLong(StringDecoder.decode("", 34));
		childFromMsg = msg.getChild(StringDecoder.decode("", 40));
		scale = childFromMsg.getLong(StringDecoder.decode("", 64));
		modeControlByte = msg.getByte(StringDecoder.decode("", 45));
		paused = msg.getBoolean(StringDecoder.decode("", 53));
		seekTarget = msg.getLong(StringDecoder.decode("", 110));

		stepNode = msg.getChild(StringDecoder.decode("", 6));
		step = stepNode.getLong(StringDecoder.decode("", 50));
		currentNode = msg.getChild(StringDecoder.decode("", 27));
		// falls back to the scale value when the node is missing
		current = currentNode == null ? scale : currentNode.getLong(StringDecoder.decode("", 120));
		selectedMode = msg.getByte(StringDecoder.decode("", 25));

		if(window != null)
		{
			window.clearLayers(32772);

			window.setModeFrom(modeControlByte, msg);
			window.setVolume(volume);
			window.setLow(low);
			window.setStart(start);
			window.setEnd(end);
			window.setPaused(paused);
			window.setSeekTarget(seekTarget);
			window.setScale(scale);
			window.setStep(step);
			window.setCurrent(current);

			Byte firstModeByte = msg.getByteObject(StringDecoder.decode("", 82), StringDecoder.decode("", 71));
			Byte secondModeByte = msg.getByteObject(StringDecoder.decode("", 89), StringDecoder.decode("", 74));

			// The final mode is 2 when the first optional byte equals selectedMode, otherwise 1
			// when the second does, otherwise 0. For example, with the first byte absent, the
			// second 3 and selectedMode 3, mode 1 is set. This call comes after setModeFrom has
			// already run.
			if(firstModeByte != null && firstModeByte.byteValue() == selectedMode)
				window.setMode((byte)2);
			else if(secondModeByte != null && secondModeByte.byteValue() == selectedMode)
				window.setMode((byte)1);
			else
				window.setMode((byte)0);
			window.activate();
		}

		handleTimeoutSound(window, msg);
	}

	/**
	 * Returns false without a window and true otherwise. It first drops rows from the list size
	 * onward, then writes each item at rows 0 to n-1. For example, with three items,
	 * removeRowsFrom(3) runs and rows 0, 1 and 2 are written.
	 */
	private final boolean writeEntries(ConfigNode msg, ChartWriter window)
	{
		final Vector statusItems;

		boolean enabled;
		int row;
		Byte matchType;
		byte statusTypeNumber, currentType;
		String name, firstText, secondText;
		ConfigNode child, statusNode;

		if(window == null) return false;
		statusItems = msg.getVector(StringDecoder.decode("", 119));
		window.removeRowsFrom(statusItems.size());
		row = 0;
		for(final Object item : statusItems)
		{
			statusNode = (ConfigNode)item;

			name = statusNode.getString(StringDecoder.decode("", 126));
			statusTypeNumber = statusNode.getByte(StringDecoder.decode("", 88));
			// When the optional byte is absent, equals(null) returns false, so the row is shown as
			// disabled.
			enabled = Byte.valueOf(statusTypeNumber).equals(statusNode.getByteObject(StringDecoder.decode("", 55), StringDecoder.decode("", 75)));
			child = statusNode.getChild(StringDecoder.decode("", 85));
			firstText = child.getString(StringDecoder.decode("", 23));
			child = statusNode.getChild(StringDecoder.decode("", 38));
			secondText = child.getString(StringDecoder.decode("", 7));
			currentType = statusNode.getByte(StringDecoder.decode("", 99));
			matchType = statusNode.getByteObject(StringDecoder.decode("", 105), StringDecoder.decode("", 43));
			// The last flag is 1 only when matchType is present and equal to currentType.
			window.addRowAt(name, enabled, firstText, secondText, (byte)(matchType != null && matchType.byteValue() == currentType ? 1 : 0), row++);
		}
		return true;
	}
	/**
	 * Needs a title sub-node under layout. The layout's own text is passed on to writeText as its
	 * title argument.
	 */
	private final void writeTitle(final ConfigNode layout, final ChartWriter window, final int TYPE)
	{
		final ConfigNode titleNodes = layout.getChild(StringDecoder.decode("", 20));
		if(titleNodes == null)
		{
			this.logMessage(StringDecoder.decode("", 117)+layout.getText());
			return;
		}

		final String name = layout.getText();
		this.writeText(name, titleNodes, TYPE, window);
	}

	/**
	 * Reads a key and a title string from the node, then adds a control of the given type with
	 * 1000, and null or false for every other argument.
	 */
	private final void writeText(String title, final ConfigNode layout, final int type, final ChartWriter frame)
	{
		String key;

		key = layout.getString(StringDecoder.decode("", 110));
		title = layout.getString(StringDecoder.decode("", 31));

		frame.addControl(type, 1000, null, key, title, false, false, null, null);
	}

	/**
	 * Adds a control like writeText does, but passes one string read from the title sub-node as
	 * the key and null as the title.
	 */
	private final void writeLabel(final ConfigNode layout, final ChartWriter frame, final int type)
	{
		final ConfigNode titles = layout.getChild(StringDecoder.decode("", 4));
		if(titles==null)
		{
			this.logMessage(StringDecoder.decode("", 92)+layout.getText());
			return;
		}
		frame.addControl(type, 1000, null, titles.getString(StringDecoder.decode("", 103)), null, false, false, null, null);
	}

	/**
	 * Builds the colours with TextButton.fromConfig from a sub-node of palette. Type 32917 spreads
	 * the same colour array over 32917, 32919, 32921, 32923 and 32925, while any other type, -1
	 * included, sets one type only.
	 */
	private final void writePalette(final ConfigNode palette,final int type, final ChartWriter panel)
	{
		final ConfigNode parentPalette;
		final Color [] colors;

		parentPalette = palette.getChild(StringDecoder.decode("", 69));
		if(parentPalette == null)
		{
			this.logMessage(StringDecoder.decode("", 110)+palette.getText());
			return;
		}

		colors = TextButton.fromConfig(parentPalette);

		if(type==32917)
		{
			panel.setControlColors(type, colors);
			panel.setControlColors(type + 2, colors);
			panel.setControlColors(type + 4, colors);
			panel.setControlColors(type + 6, colors);
			panel.setControlColors(type + 8, colors);
		}
		else
			panel.setControlColors(type, colors);	
	}
}
