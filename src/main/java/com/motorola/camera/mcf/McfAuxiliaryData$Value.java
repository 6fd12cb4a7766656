package com.motorola.camera.mcf;

/**
 * Mutable holder so set can replace a value without changing the map entry.
 */
public final class McfAuxiliaryData$Value
{
  public Object mValue;
  
  public McfAuxiliaryData$Value(Object value)
  {
    this.mValue = value;
  }
  
  @Override
  public final String toString()
  {
    // Throws NullPointerException when the held value is null.
    return this.mValue.toString();
  }
}
