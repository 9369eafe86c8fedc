/*
 * Adapts a FunctionGraph to Measurable. The minimum is the graph evaluated in the scope stored by
 * attach, the maximum and weight come from yExpr, and activity comes from xExpr. Each accessor
 * returns 0 or false when an EvalException2 is thrown, so callers never see evaluation failures.
 * Before attach runs, the scope is null.
 */
package unnamed;

public class SafeBinaryOp
  extends FunctionGraph
  implements Measurable
{
  private GraphicsContext scope;
  
  public SafeBinaryOp(Measurable xExpr, Measurable yExpr, Effect.ExprNode expr)
  {
    super(xExpr, yExpr, expr);
  }
  
  @Override
  public double getMinimum()
  {
    try
    {
      return evaluate(this.scope);
    }
    catch (EvalException2 e) {}
    return 0.0D;
  }
  
  @Override
  public double getMaximum()
  {
    try
    {
      return this.yExpr.getMaximum();
    }
    catch (EvalException2 e) {}
    return 0.0D;
  }
  
  @Override
  public double getWeight()
  {
    try
    {
      return this.yExpr.getWeight();
    }
    catch (EvalException2 e) {}
    return 0.0D;
  }
  
  @Override
  public boolean isActive()
  {
    try
    {
      return this.xExpr.isActive();
    }
    catch (EvalException2 e) {}
    return false;
  }
  
  @Override
  public SafeBinaryOp clone()
    throws CloneNotSupportedException
  {
    try
    {
      // Returns null instead of a copy when EvalException2 is thrown.
      return (SafeBinaryOp)super.clone();
    }
    catch (EvalException2 e) {}
    return null;
  }
  
  @Override
  public void attach(GraphicsContext scope)
  {
    try
    {
      this.scope = scope;
    }
    catch (EvalException2 e) {}
  }
}
