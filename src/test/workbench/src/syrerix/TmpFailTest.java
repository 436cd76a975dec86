package syrerix;
public class TmpFailTest {
  @org.junit.Test public void fails() { org.junit.Assert.assertEquals(1, 2); }
  @org.junit.Test public void viewThrows() throws Exception { throw new IllegalStateException("TODO stand-in"); }
}
