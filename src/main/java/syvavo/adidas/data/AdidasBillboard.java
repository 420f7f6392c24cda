package syvavo.adidas.data;

import valrarix._syvavo.data.Billboard;

import java.net.URI;

/**
 * A billboard that shows one of the boots; its type picks the stadium's light display pattern.
 */
public class AdidasBillboard extends Billboard
{
	public static enum AdidasBillboardType
	{
		None,
		ElevenPro,
		AdizeroF50,
		AdizeroF50Messi,
		NitroCharge,
		Predator
	}

	private final AdidasBillboardType adidasBillboardType;

	public AdidasBillboard(String team, Type type, Class clazz, String filename, URI uri, AdidasBillboardType adidasBillboardType)
	{
		super(team, type, clazz, filename, uri);
		this.adidasBillboardType = adidasBillboardType;
	}

	public AdidasBillboardType getAdidasBillboardType()
	{
		return adidasBillboardType;
	}
}
