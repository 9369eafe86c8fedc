/*
 * Routes card-table messages to a CardTableView window. handleMessage finds the frame by the
 * message's game id, then dispatches three card commands. It passes any other command, or any
 * message whose game has no frame, to processMessage. addHandCards reads four parallel lists from
 * the message, builds one card component per entry and staggers the cards' slide animations by
 * summing the per-card times.
 */
package unnamed;

import java.util.Vector;

public class CardMessageHandler extends PokerMessageHandler
{

    /**
     * Passes the context and flag straight to the superclass.
     */
    public CardMessageHandler(ClientContext context, int flagged)
    {
        super(context, flagged);
    }


    @Override
    public boolean acceptsFrame(MainFrame frame)
    {
        return frame instanceof CardTableView;
    }


    @Override
    public boolean acceptsModule(CardServerConnection connection)
    {
        return connection instanceof PokerModule;
    }

    @Override
    public void handleMessage(ConfigNode configNode)
    {
        final String key = configNode.getCommand();
        // The frame is looked up before the command is checked, so a message for a game with no
        // open frame never reaches the card branches.
        final CardTableView jFrame = (CardTableView) getFrame(getGameId(configNode));
        if (jFrame == null) {
            processMessage(configNode);
        }
        else if (key.equals("ADD_HAND_CARDS")) {
            this.addHandCards(configNode, jFrame);
        }
        else if (key.equals("REMOVE_ALL_HAND_CARDS")) {
            this.removeAllHandCards(configNode, jFrame);
        }
        else if (key.equals("SET_ACTIVE_CARDS")) {
            this.setActiveCards(configNode, jFrame);
        }
        else
        processMessage(configNode);
    }


    @Override
    public void setChannelTitle(MainFrame jFrame, String name, String value)
    {try {
        super.setChannelTitle(jFrame, name, value);
    } catch (MessageHandlerException e) {
    }

    }


    private final void addHandCards(ConfigNode configNode, CardTableView jFrame)
    {
        // Four parallel lists. The card count is the shortest list's size, so extra entries in
        // longer lists are ignored and any empty list deals no cards.
        final Vector images1 = configNode.getChild("ADD_HAND_CARDS_IMGS1").getValues("ZIMAGE");
        final Vector images2 = configNode.getChild("ADD_HAND_CARDS_IMGS2").getValues("ZIMAGE");
        final Vector sortIndexes = configNode.getValues("SORT_INDEX");
        final Vector times = configNode.getValues("TIME_MILLIS");
        final int images1Size = images1.size();
        final int images2Size = images2.size();
        int counter;
        final int minSize = Math.min(Math.min(images1Size, images2Size), sortIndexes.size());
        int count = Math.min(minSize, times.size());

        // counter holds the summed delays of all cards dealt before the current one
        int previousTime = counter = 0;
        // Example with times 100, 150 and 200: the three cards get counter values 0, 100 and 250,
        // because each step adds the previous card's time.
        for (int i = 0; i < count; i++, counter += previousTime) {
            final int jCard = jFrame.nextId();
            jFrame.addEmptyComponent(jCard);
            // Both image nodes go onto the same card id, so each card carries one image from each
            // list.
            this.addZImage((ConfigNode) images1.get(i), jFrame, jCard);
            this.addZImage((ConfigNode) images2.get(i), jFrame, jCard);
            jFrame.addSlot(jCard, ((Short) sortIndexes.get(i)).intValue());
            final Integer t = (Integer) times.get(i);
            // The fifth slideCards argument shrinks as the deal grows: 200 for one card, 100 for
            // two, 66 for three (integer division) and 0 from four cards on.
            if (count == 1)
                jFrame.slideCards(t, jCard, counter, false, 200, false);

            else if (count < 4)
                jFrame.slideCards(t, jCard, counter, false, 200 / count, false);
            else
                jFrame.slideCards(t, jCard, counter, false, (0), false);


            previousTime = t;
        }
    }


    private final void removeAllHandCards(ConfigNode configNode, CardTableView jFrame)
    {
        jFrame.removeAllCards();
    }


    private final void setActiveCards(ConfigNode configNode, CardTableView jFrame)
    {try {
        jFrame.setSelectable(configNode.getValues("SORT_INDEX"));
    } catch (MessageHandlerException e) {
    }
    }

}
