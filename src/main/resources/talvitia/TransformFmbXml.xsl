<!-- A line for each named object, indented two spaces for each named one above it -->
<xsl:stylesheet version="3.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text"/>
	<xsl:template match="/">
		<xsl:for-each select="//*[@Name]">
			<xsl:value-of select="ancestor::*[@Name] ! '  ', local-name(), ' ', @Name, '&#10;'"
					separator=""/>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
