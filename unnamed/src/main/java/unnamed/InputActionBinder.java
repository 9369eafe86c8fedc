/*
 * Watches an input widget for edits and, once its displayed value has changed, sends an action
 * message describing the new value after a delay. onChange parses the configuration string, takes
 * the scheduler from the widget's parent canvas and attaches key, text or document listeners. Each
 * listener calls triggerAction, which runs scheduleAction to register a timed handler; when that
 * handler expires it builds the message and shows it through the scheduler. onChange must run
 * before any listener fires, because scheduling reads params and scheduler.
 */
package unnamed;

import java.awt.Component;
import java.awt.TextComponent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class InputActionBinder extends ParamParser
{
   /**
    * Delay in milliseconds used when the parameters have no "timeout" entry.
    */
   public static final int DEFAULT_TIMEOUT = 250;
   
   private Map params;
   /**
    * Display string of the value most recently scheduled; an event whose value equals it schedules
    * nothing.
    */
   private String lastValue;
   /**
    * Event sink of the widget's parent canvas; it logs, registers timed handlers, creates message
    * nodes and shows the message.
    */
   private ClientContext scheduler;
   
   /**
    * params and scheduler stay null until onChange runs, and lastValue stays null until a value is
    * first scheduled.
    */
   public InputActionBinder()
   {
      super();
      params = null;
      lastValue = null;
      scheduler = null;
   }

   /**
    * Reads "actionType" as a short, e.g. "7" gives 7, defaulting to 4, and all listeners share
    * that type. For a ScaledComponentPane each call adds another set of listeners.
    */
   @Override
   public void onChange(final Sprite widget, String valueOnChange)
   {
      /* save the parameters for later use */
      params = parseParams(valueOnChange);
      /* get scheduler from parent panel (where widget is located) */
      scheduler = widget.getParent().getEventSink();
      /* set action type */
      final short actionType = (params.containsKey("actionType") ? 
                                  Short.valueOf((String)params.get("actionType")) : 
                                  4);
      // For text components one keystroke reaches both this listener and the text or document
      // listener below; the second call finds lastValue equal to the new value and schedules
      // nothing.
      KeyAdapter widgetKeyListener = new KeyAdapter()
      {
         public void keyReleased(KeyEvent e)
         {
            try
            {
               triggerAction(InputActionBinder.this, widget, actionType);
            }
            catch(ActionCancelledException ex)
            {
               /* ignored */
            }
         }
      };
      /* create listener */
      if(widget instanceof TextFieldPanel) /* handle text fields */
      {
         ((TextFieldPanel)widget).setDelegateKeyListener(widgetKeyListener);
      }
      else if(widget instanceof ScaledComponentPane) 
      {
         Component comp = ((ScaledComponentPane)widget).getComponent();
         // A scroll pane is unwrapped to its viewport's view so the listeners land on the
         // component that takes the input.
         if(comp instanceof javax.swing.JScrollPane) /* scroll panel, get view */
            comp = ((javax.swing.JScrollPane)comp).getViewport().getView();
         comp.addKeyListener(widgetKeyListener);
         /* add updating listeners to text components and widgets */
         if(comp instanceof TextComponent) /* widget is text component (AWT) */
         {
            // AWT text components report each value change through a TextListener.
            TextListener widgetTextListener = new TextListener()
            {
               public void textValueChanged(TextEvent e)
               {
                  try
                  {
                     triggerAction(InputActionBinder.this, widget, actionType);
                  }
                  catch(ActionCancelledException ex)
                  {
                     /* ignored */
                  }
               }
            };
            TextComponent w = (TextComponent) comp;
            w.addTextListener(widgetTextListener);
         }
         else if(comp instanceof JTextComponent) /* widget is text component (Swing) */
         {
            // Insert, remove and attribute changes all trigger; a changedUpdate that leaves the
            // display string unchanged is dropped by the lastValue check.
            DocumentListener widgetDocumentListener = new DocumentListener()
            {
               public void removeUpdate(DocumentEvent e)
               {
                  try
                  {
                     triggerAction(InputActionBinder.this, widget, actionType);
                  }
                  catch(ActionCancelledException ex)
                  {
                     /* ignored */
                  }
               }

               public void insertUpdate(DocumentEvent e)
               {
                  try
                  {
                     triggerAction(InputActionBinder.this, widget, actionType);
                  }
                  catch(ActionCancelledException ex)
                  {
                     /* ignored */
                  }
               }

               public void changedUpdate(DocumentEvent e)
               {
                  try
                  {
                     triggerAction(InputActionBinder.this, widget, actionType);
                  }
                  catch(ActionCancelledException ex)
                  {
                     /* ignored */
                  }
               }                
            }; 
            JTextComponent w = (JTextComponent) comp;
            // The listener is attached to the current document only, so a document set on the
            // component later gets no listener.
            Document doc = w.getDocument();
            doc.addDocumentListener(widgetDocumentListener);            
         }
      }
   }
   
   /**
    * Schedules only when the display string is non-null and differs from lastValue, e.g. typing
    * "a" then "ab" schedules two handlers, while a repeated "ab" schedules none.
    */
   private final void scheduleAction(final Sprite widget, final short actionType)
   {
      try
      {
         String newValue = ValueStrings.toDisplayString(widget);
         if(newValue != null && (lastValue == null || !lastValue.equals(newValue)))
         {
            scheduler.logMessage(this.toString());
            // "timeout" is read in milliseconds, e.g. "500" gives a deadline 500,000,000 ns past
            // now; a non-numeric value makes Integer.valueOf throw NumberFormatException, which
            // the catch below does not handle.
            final long waitTime = params.containsKey("timeout") ? 
               Integer.valueOf((String)params.get("timeout")) : DEFAULT_TIMEOUT;
            // Every handler from this binder carries the same name, this.toString(), which is also
            // the text logged above.
            Expirable e = new Expirable(AppletUtils.nanoTime() + 
                  TimeUnit.MILLISECONDS.toNanos(waitTime), this.toString())
            {
               @Override
               public void onExpire()
               {
                  Sprite widgetList[] = null;
                  /* get widgets if applicable */
                  if(params.containsKey("addIds"))
                  {
                     // With "addIds", e.g. "a,b", the listed sprites are looked up on the parent
                     // canvas and this widget is appended last; a null or empty lookup falls back
                     // to the single-entry message.
                     SpriteCanvas gamePanel = widget.getParent();
                     String widgetIds[] = ((String)params.get("addIds")).split(",");
                     List widgetIdList = gamePanel.getSprites(widgetIds);
                     if(widgetIdList != null && !widgetIdList.isEmpty())
                     {                  
                        widgetIdList.add(widget);
                        widgetList = (Sprite[])(widgetIdList.toArray(new Sprite[widgetIdList.size()]));
                     }
                  }
                  /* create output message */
                  ConfigNode errMessage;
                  // The single-entry form uses newValue captured at scheduling time, not the
                  // widget's value at expiry.
                  if(widgetList == null)
                  {
                     errMessage = scheduler.getCurrentScreen().createChild("W2E_ACTION");
                     ConfigNode entry = 
                        scheduler.getCurrentScreen().createChild("W2E_ENTRY");
                     entry.setString("STRING_ID", widget.getName());
                     entry.setString("STRING_VALUE", newValue);
                     errMessage.putChild("W2E_ENTRY", entry);
                  }
                  else
                  {
                     errMessage = scheduler.getCurrentScreen().
                     createChild("W2E_ACTIONLIST");
                     // In the list form each value is read at expiry, and widgets whose display
                     // string is null are left out.
                     for(int i = 0; i < widgetList.length; i++)
                     {
                        String value = ValueStrings.toDisplayString(widgetList[i]);
                        if(value != null)
                        {
                           ConfigNode entry = scheduler.getCurrentScreen().
                           createChild("W2E_ENTRY");
                           entry.setString("STRING_ID", widgetList[i].getName());
                           entry.setString("STRING_VALUE", value);
                           errMessage.add("W2E_ENTRY", entry);
                        }
                     }
                  }
                  // Both forms carry the session token and the action type fixed in onChange.
                  errMessage.setString("OWNER_NICK", scheduler.getSessionToken());
                  errMessage.setShort("ACTIONTYPE", actionType);
                  scheduler.showScreen(errMessage);
                  // lastValue is also set when the action is scheduled, so a change made while a
                  // message is pending is compared with the value most recently scheduled.
                  lastValue = newValue;
               }
            };
            scheduler.registerHandler(e);
            lastValue = newValue;
         }
      }
      catch(ActionCancelledException ex)
      {
         /* ignored */
      }
   }
   
   /**
    * Entry point for the listeners; it swallows ActionCancelledException so that exception does
    * not propagate out of the listener callbacks.
    */
   public static void triggerAction(InputActionBinder binder, Sprite widget, short actionType)
   {
      try
      {
         binder.scheduleAction(widget, actionType);
      }
      catch(ActionCancelledException ex)
      {
         /* ignored */
      }
   }

    /**
     * Returns the map parsed by the latest onChange, or null before the first call.
     */
    public static Map getParams(InputActionBinder binder)
    {
        return binder.params;
    }

    /**
     * Returns the event sink taken in onChange, or null before it.
     */
    public static ClientContext getScheduler(InputActionBinder binder)
    {
        return binder.scheduler;
    }

    /**
     * Overwrites the value used for the change check and returns it; passing null makes the next
     * non-null display string schedule a message.
     */
    public static String setLastValue(InputActionBinder binder, String lastValue)
    {
        try
        {
            return binder.lastValue = lastValue;
        }
        catch(ActionCancelledException ex)
        {
            return null;
        }
    }
}
